/*
 * Holds the base drawing settings for one series: its colour (blue by default), an optional
 * stroke, and the size, alignment and spacing of the value texts beside points. Value texts are
 * off by default, and this class has no setter for displayChartValues, so turning them on means
 * writing the public field.
 */
package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How one series is drawn: its colour, stroke and value texts.
 */
public class SimpleSeriesRenderer {
	public int color = Color.BLUE;
	/** Null draws with the paint's own stroke. */
	public BasicStroke stroke;
	public boolean displayChartValues = false;
	public float chartValuesTextSize = 10;
	public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	public float chartValuesSpacing = 5;
	public int displayChartValuesDistance = 100;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public Paint.Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public int getDisplayChartValuesDistance() {
		return displayChartValuesDistance;
	}
}
