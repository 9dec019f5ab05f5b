/*
 * Lists the marker shapes a drawer can choose for each scatter point.
 */
package com.talvirex.sdk.view.chart.core.chart;

/**
 * The shape drawn for a point of a scatter series.
 */
public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT, DOWN_TRIANGLE, UP_TRIANGLE, PICTURE, LINE, TEXT
}
