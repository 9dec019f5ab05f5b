/*
 * prepare only sets the fixed panel name; everything else comes from BaseIndicatorModel.
 */
package app.chart.indicator;

/**
 * The SAR panel that IndicatorFactory makes for "SAR". It has no series until a caller adds them.
 */
public class SarModel extends BaseIndicatorModel {

    public static final String NAME = "SAR";

    @Override
    public void prepare() {
        setName(NAME);
    }
}
