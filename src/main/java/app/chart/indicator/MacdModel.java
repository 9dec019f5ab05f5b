/*
 * prepare only sets the fixed panel name; everything else comes from BaseIndicatorModel.
 */
package app.chart.indicator;

/**
 * The MACD panel that IndicatorFactory makes for "MACD". It has no series until a caller adds them.
 */
public class MacdModel extends BaseIndicatorModel {

    public static final String NAME = "MACD";

    @Override
    public void prepare() {
        setName(NAME);
    }
}
