/*
 * Adds the XY drawing options to the base series settings. These are line width, point style and
 * size, fill under the line and its colour, bar outline and side line widths, bar alignment, and
 * whether the series is its engine's main one and shows its scale. All fields are public, and the
 * accessors only read or write them.
 */
package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;

/**
 * How one XY series is drawn: line width, point style and size, fill below the line (for a double
 * line: between its two lines), and for bars their outline, side line width and alignment.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public float lineWidth = 1;
	public boolean fillPoints = false;
	public PointStyle pointStyle = PointStyle.POINT;
	/**
	 * Defaults to 0, unlike the multiple-series renderer's pointSize of 3. The two are separate
	 * fields and neither is copied into the other here.
	 */
	public float pointSize;
	public boolean fillBelowLine = false;
	/**
	 * Defaults to 0, which is fully transparent as an ARGB colour, so set it along with
	 * fillBelowLine.
	 */
	public int fillBelowLineColor;
	/** Outline width of the bars whose points set no stroke width. */
	public float barStrokeWidth;
	public float sideLineWidth;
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

	public float getBarStrokeWidth() {
		return barStrokeWidth;
	}

	public void setBarStrokeWidth(float barStrokeWidth) {
		this.barStrokeWidth = barStrokeWidth;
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

	/**
	 * Sets both flags in one call; there is no separate setter for showScale.
	 */
	public void setMainSeries(boolean mainSeries, boolean showScale) {
		this.mainSeries = mainSeries;
		this.showScale = showScale;
	}
}
