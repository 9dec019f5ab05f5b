/*
 * prepare only sets the fixed panel name; everything else comes from BaseIndicatorModel.
 */
package app.chart.indicator;

/**
 * The WR panel that IndicatorFactory makes for "WR". It has no series until a caller adds them.
 */
public class WrModel extends BaseIndicatorModel {

    public static final String NAME = "WR";

    @Override
    public void prepare() {
        setName(NAME);
    }
}
