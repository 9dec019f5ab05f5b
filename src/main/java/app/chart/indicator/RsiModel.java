/*
 * prepare only sets the fixed panel name; everything else comes from BaseIndicatorModel.
 */
package app.chart.indicator;

/**
 * The RSI panel that IndicatorFactory makes for "RSI". It has no series until a caller adds them.
 */
public class RsiModel extends BaseIndicatorModel {

    public static final String NAME = "RSI";

    @Override
    public void prepare() {
        setName(NAME);
    }
}
