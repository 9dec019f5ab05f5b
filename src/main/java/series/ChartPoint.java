/*
 * A mutable bean: renderers read the value and the drawing attributes through getters. Subclasses
 * add fields for two-value, bar and candle points.
 */
package series;

import android.graphics.Paint;

/**
 * One value of a chart series at one axis key, with the colour, paint style and sizes it is drawn
 * with. Double.MAX_VALUE as the value means "no value".
 */
public class ChartPoint {
    public String name;
    /**
     * Starts as the no-value marker, so a point whose value is never set is skipped by
     * ChartSeries.getMaxValue and leaves getMinValue unchanged.
     */
    public double value = Double.MAX_VALUE;
    public int color;
    public Paint.Style paintStyle = Paint.Style.FILL;
    /**
     * strokeWidth and size both start at 0 until they are set.
     */
    public float strokeWidth;
    public float size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
