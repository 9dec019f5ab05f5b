/*
 * Builds one volume bar per key, running from 0 to the value and coloured by the price move.
 * prepare() creates the single range-bar series. addBar picks the colour and paint style, adds the
 * bar and stores an abbreviated text label for the key.
 */
package app.chart.indicator;

import android.graphics.Paint;

import formatter.ValueFormatter;
import series.RangeBarPoint;
import series.ChartSeries;
import app.chart.style.ChartStyle;

public class CjlBarModel extends BaseIndicatorModel {
    public static final String NAME = "CJL";

    public static int colorUp = 0, colorEqual = 0, colorDown = 0;

    static {
        colorUp = ChartStyle.upColor;
        colorEqual = ChartStyle.axisTextColor;
        colorDown = ChartStyle.downColor;
    }

    public ChartSeries barSeries;

    public Paint.Style barStyle = Paint.Style.STROKE;

    public CjlBarModel() {
        super();
    }

    /**
     * Direction comes from close against open, and on a tie from close against preClose. For
     * example, open 10, close 10 and preClose 9.5 give colorUp with barStyle.
     */
    public void addBar(String key, double value, double open, double close,
                       double preClose) {
        Paint.Style style = Paint.Style.STROKE;
        int color = colorUp;
        if (close < open) {
            color = colorDown;
            // Falling bars are always filled. Rising and flat bars use barStyle, which is STROKE
            // until setBarStyle changes it.
            style = Paint.Style.FILL;
        } else if (close > open) {
            color = colorUp;
            style = barStyle;
        } else {
            if (close < preClose) {
                color = colorDown;
                style = Paint.Style.FILL;
            } else if (close > preClose) {
                color = colorUp;
                style = barStyle;
            } else {
                color = colorEqual;
                style = barStyle;
            }
        }
        RangeBarPoint gVal = new RangeBarPoint();
        gVal.setValue(value);
        gVal.setHigh(value);
        gVal.setLow(0);
        gVal.setStrokeWidth(ChartStyle.strokeWidth);
        // Colour and style are set on each point, and prepare() sets no series colour, so a later
        // setBarStyle changes only bars added after it.
        gVal.setColor(color);
        gVal.setPaintStyle(style);
        barSeries.addPoint(key, gVal);

        // If abbreviate throws, s stays null and the text reads ":null".
        String s = null;
        try {
            s = ValueFormatter.abbreviate(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.putLabel(key, ":" + s + "^" + ChartStyle.markColor);
    }

    @Override
    public void prepare() {
        // The name here is a literal, not NAME.
        setName("成交量");
        setDecimals(3);
        barSeries = createSeries("rangeBar");
    }

    public void setBarStyle(Paint.Style style) {
        this.barStyle = style;
    }

}
