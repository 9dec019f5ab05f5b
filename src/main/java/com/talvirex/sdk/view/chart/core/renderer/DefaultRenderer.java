/*
 * Holds the display settings that every chart kind shares. These cover the header title and its
 * width, typeface and text sizes, background, antialiasing, which parts are shown, and the zoom,
 * pan and click switches. Fields are public, and the setters only assign them, except the combined
 * setters, which fold several switches into fewer flags. XYMultipleSeriesRenderer extends this
 * class with the axis and label settings of XY charts.
 */
package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Settings shared by every chart: the header title, text, background and what is shown.
 */
public class DefaultRenderer {
	public String title = "";
	public float titleTextSize = 15;
	/** Width of the name button before the title in the header row. */
	public int headerWidth;
	public int padding;
	public int backgroundColor = Color.BLACK;
	public String textTypefaceName = "sans-serif";
	public int textTypefaceStyle = Typeface.NORMAL;
	public float labelsTextSize = 10;
	public int labelsColor = Color.LTGRAY;
	public float legendTextSize = 12;
	public boolean antialiasing = true;
	public boolean showXLabels = true;
	public boolean showYLabels = true;
	public boolean showXMarkers = true;
	public boolean showAxes = true;
	public boolean showGrid = false;
	public boolean showFrame = true;
	public boolean showPoints = true;
	public boolean showLegend = true;
	public boolean zoomEnabled;
	public boolean panEnabled;
	public boolean clickEnabled;
	public int clickRadius = 4;
	public boolean mainChart;
	public int layerOrder;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(float titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public int getHeaderWidth() {
		return headerWidth;
	}

	public void setHeaderWidth(int headerWidth) {
		this.headerWidth = headerWidth;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getTextTypefaceName() {
		return textTypefaceName;
	}

	public int getTextTypefaceStyle() {
		return textTypefaceStyle;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isShowXLabels() {
		return showXLabels;
	}

	public boolean isShowYLabels() {
		return showYLabels;
	}

	public void setShowYLabels(boolean showYLabels) {
		this.showYLabels = showYLabels;
	}

	/**
	 * Sets the X and Y label flags together and leaves showXMarkers alone.
	 */
	public void setShowLabels(boolean showLabels) {
		this.showXLabels = showLabels;
		this.showYLabels = showLabels;
	}

	/** The first flag shows the X tick marks, the second the X and Y label texts. */
	public void setShowLabels(boolean showMarkers, boolean showLabels) {
		this.showXMarkers = showMarkers;
		// Sets the markers first, then passes the label flag to the one-flag overload.
		// setShowLabels(true, false) therefore keeps the X markers while hiding both axes' label
		// texts.
		setShowLabels(showLabels);
	}

	/** The time labels below the plot, and their tick marks. */
	public void setShowDateLabels(boolean showLabels, boolean showMarkers) {
		// Touches only the X side; showYLabels keeps its value.
		this.showXLabels = showLabels;
		this.showXMarkers = showMarkers;
	}

	/** The value labels at the side of the plot, on either side. */
	public void setShowLeftLabels(boolean showLeft, boolean showRight) {
		// There is one Y-label flag, so the labels count as shown if either side asks for them.
		// For example, (false, true) still sets showYLabels to true.
		this.showYLabels = showLeft || showRight;
	}

	public boolean isShowXMarkers() {
		return showXMarkers;
	}

	public void setShowXMarkers(boolean showXMarkers) {
		this.showXMarkers = showXMarkers;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public void setShowAxes(boolean showXAxis, boolean showYAxis) {
		// One flag covers both axes: they show when either argument is true.
		this.showAxes = showXAxis || showYAxis;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setShowGrid(boolean showXGrid, boolean showYGrid) {
		// The grid is a single switch. For example, (true, false) turns the whole flag on, not
		// just one direction.
		this.showGrid = showXGrid || showYGrid;
	}

	public boolean isShowFrame() {
		return showFrame;
	}

	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public int getClickRadius() {
		return clickRadius;
	}

	public void setClickRadius(int clickRadius) {
		this.clickRadius = clickRadius;
	}

	public void setMainChart(boolean mainChart) {
		this.mainChart = mainChart;
	}

	public void setLayerOrder(int layerOrder) {
		this.layerOrder = layerOrder;
	}
}
