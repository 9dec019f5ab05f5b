/*
 * Holds one indicator series. Points are added by axis key into an IndexChartMap, and the drawing
 * settings (colour, line, dash, fill, point, bar, alignment, visibility) are plain fields read
 * through getters. getMaxValue and getMinValue scan every point to give the series' value range,
 * treating Double.MAX_VALUE as absent.
 */
package series;

import android.graphics.Color;
import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;
import com.talvirex.sdk.view.chart.core.renderer.BasicStroke;
import com.talvirex.sdk.view.chart.eno.util.IndexChartMap;

import java.util.Map;

/**
 * A series of an indicator: its points by axis key, its type ("line", "lineDouble", "rangeBar",
 * "bar", "rangeLine", "lineStraight", "scatter") and how it is drawn.
 */
public class ChartSeries {
    public String type;
    /**
     * Keyed by AxisPoint keys and exposed as a Map by getPoints, so addPoint with a key already
     * present replaces the earlier point.
     */
    public final IndexChartMap<String, ChartPoint> points = new IndexChartMap<String, ChartPoint>();
    public int color;
    public float lineWidth;
    /**
     * Null means a solid line; see getStroke.
     */
    public float[] dashPattern;
    public boolean fillEnabled;
    /** 0 fills with the series colour, made translucent. */
    public int fillColor;
    public float pointSize;
    public PointStyle pointStyle = PointStyle.POINT;
    public float barWidth;
    public float sideLineWidth;
    public Paint.Align align = Paint.Align.CENTER;
    public boolean visible = true;

    public void addPoint(String key, ChartPoint point) {
        points.put(key, point);
    }

    public Map<String, ChartPoint> getPoints() {
        return points;
    }

    /** The largest value, Double.MAX_VALUE values left out; Double.MAX_VALUE when there is none. */
    public double getMaxValue() {
        // Starts below every real value, so the first real value always replaces it.
        double max = -Double.MAX_VALUE;
        for (ChartPoint point : points.values()) {
            if (point.getValue() != Double.MAX_VALUE) {
                max = Math.max(max, point.getValue());
            }
        }
        // If nothing replaced the start value, the series had no real values and the marker is
        // returned. Values 3, MAX_VALUE and 7 give 7; no points, or only MAX_VALUE points, give
        // MAX_VALUE.
        return max == -Double.MAX_VALUE ? Double.MAX_VALUE : max;
    }

    /** The smallest value, Double.MAX_VALUE values left out; Double.MAX_VALUE when there is none. */
    public double getMinValue() {
        double min = Double.MAX_VALUE;
        for (ChartPoint point : points.values()) {
            // No explicit skip is needed: a MAX_VALUE point equals the start value, so Math.min
            // keeps the running minimum. Values 5, MAX_VALUE and 2 give 2, and a series with no
            // real values stays at MAX_VALUE.
            min = Math.min(min, point.getValue());
        }
        return min;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDashPattern(float[] dashPattern) {
        this.dashPattern = dashPattern;
    }

    /** The dashed stroke, or null for a solid line. */
    public BasicStroke getStroke() {
        // A new BasicStroke is built on every call from the current dashPattern, so a later
        // setDashPattern takes effect on the next call.
        return dashPattern == null ? null
                : new BasicStroke(Paint.Cap.BUTT, Paint.Join.ROUND, 4, dashPattern, 0);
    }

    public boolean isFillEnabled() {
        return fillEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public int getFillColor() {
        // The default fill is the series colour's RGB at alpha 64 of 255, about a quarter opaque:
        // colour 0xFFFF0000 gives 0x40FF0000. Because 0 marks the fill as unset, fully transparent
        // black can't be picked as a fill.
        return fillColor != 0 ? fillColor
                : Color.argb(64, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
