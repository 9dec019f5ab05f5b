/*
 * Adds a per-point bar width, side line width and alignment to a two-value point, so single bars
 * can be drawn differently from the rest of their series.
 */
package series;

import android.graphics.Paint;

/**
 * A point of a range-bar series ("rangeBar"): a bar between two values, such as a candle body or a
 * volume bar from 0. The align puts the bar left of, centred on or right of its slot's centre.
 */
public class RangeBarPoint extends HighLowPoint {
    /** Width in pixels; 0 takes the series' or the chart's bar width. */
    public float barWidth;
    /**
     * Starts at 0 until it is set.
     */
    public float sideLineWidth;
    /**
     * Centred by default, the same default that ChartSeries uses for its align.
     */
    public Paint.Align align = Paint.Align.CENTER;

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getSideLineWidth() {
        return sideLineWidth;
    }

    public void setSideLineWidth(float sideLineWidth) {
        this.sideLineWidth = sideLineWidth;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }
}
