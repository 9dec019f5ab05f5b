/*
 * prepare only sets the fixed panel name; everything else comes from BaseIndicatorModel.
 */
package app.chart.indicator;

/**
 * The DEMO panel that IndicatorFactory makes for "DEMO". It has no series until a caller adds them.
 */
public class DemoModel extends BaseIndicatorModel {

    public static final String NAME = "DEMO";

    @Override
    public void prepare() {
        setName(NAME);
    }
}
