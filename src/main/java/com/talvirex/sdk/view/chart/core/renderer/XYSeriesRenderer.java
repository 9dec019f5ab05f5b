package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;

/**
 * How one XY series is drawn: line width, point style and size, fill below the line (for a double
 * line: between its two lines), and for bars their width, border width and alignment.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public float lineWidth = 1;
	public boolean fillPoints = false;
	public PointStyle pointStyle = PointStyle.POINT;
	public float pointSize;
	public boolean fillBelowLine = false;
	public int fillBelowLineColor;
	/** Bar width in x units (1 is a whole slot); 0 takes the chart's bar spacing. */
	public float barWidth;
	public float borderWidth;
	public Paint.Align align = Paint.Align.CENTER;
	/** Series 0 of an engine is its main series. */
	public boolean mainSeries;
	public boolean showScale;

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public void setAlign(Paint.Align align) {
		this.align = align;
	}

	public void setMainSeries(boolean mainSeries, boolean showScale) {
		this.mainSeries = mainSeries;
		this.showScale = showScale;
	}
}
