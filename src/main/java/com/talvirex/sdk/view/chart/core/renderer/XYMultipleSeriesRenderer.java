/*
 * Extends the shared chart settings with what an XY chart reads during layout. That covers axis
 * ranges with flags that tell set bounds from data-derived ones, margins, grid and frame, label
 * alignment and angles, info text, point and bar sizes, and value precision. Labels sit in sorted
 * maps keyed by their axis value, one map per kind, so walking a map visits labels in ascending
 * order. A second label at the same value replaces the first. The scale arguments are ignored, and
 * every getter reads the one set of fields.
 */
package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.core.tools.ENOChart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of an XY chart: axis ranges, margins, grid and frame, label styles, the labels placed at
 * axis values, and one series renderer per series. Charts here use a single scale (number 0); the
 * scale arguments are accepted for that one scale.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	/**
	 * Index i draws dataset series i. getSeriesRendererAt throws IndexOutOfBoundsException for an
	 * index that has not been added yet.
	 */
	public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

	/** An unset minimum is +MAX and an unset maximum -MAX, so the data widens them. */
	public double xAxisMin = Double.MAX_VALUE;
	public double xAxisMax = -Double.MAX_VALUE;
	public double yAxisMin = Double.MAX_VALUE;
	public double yAxisMax = -Double.MAX_VALUE;
	/**
	 * Each flag is set by its setter, and no method here clears it. Once set, a bound counts as
	 * fixed, even if it is set to the unset sentinel value.
	 */
	public boolean minXSet, maxXSet, minYSet, maxYSet;

	/** top, left, bottom, right */
	public int[] margins = new int[]{0, 0, 0, 0};

	/**
	 * A semi-transparent light grey, with alpha 75 out of 255.
	 */
	public int gridColor = Color.argb(75, 200, 200, 200);
	public float gridLineWidth = 1;
	public int frameColor = Color.GRAY;
	public float frameLineWidth = 1;

	public Paint.Align xLabelsAlign = Paint.Align.CENTER;
	public Paint.Align yLabelsAlign = Paint.Align.CENTER;
	/**
	 * The Y axis sits on the left unless setYAxisAlign changes it.
	 */
	public Paint.Align yAxisAlign = Paint.Align.LEFT;
	public float xLabelsAngle;
	public float yLabelsAngle;
	public int xLabelsPadding;
	public int yLabelsOffset;
	public int xLabels;
	/**
	 * INNER by default; changed only through setYLabelsPosition or the field.
	 */
	public ENOChart.ENOAlign yLabelsPosition = ENOChart.ENOAlign.INNER;

	public boolean showInfo;
	public int infoLines;
	public boolean reserveInfoSpace;
	public String infoText;
	public int infoTextLine;
	public float infoTextSize = 10;
	public int infoTextOffset;
	public int infoTextColor = Color.LTGRAY;

	public float pointSize = 3;
	public double barSpacing;
	/** Decimal places of the value labels, from the label format. */
	public int precision = 2;

	public final TreeMap<Double, Label> xScaleLabels = new TreeMap<Double, Label>();
	public final TreeMap<Double, Label> xLabelMap = new TreeMap<Double, Label>();
	public final TreeMap<Double, Label> xCursorLabels = new TreeMap<Double, Label>();
	public final TreeMap<Double, Label> yScaleLabels = new TreeMap<Double, Label>();
	/** Single-value labels such as the current price; they may carry a click listener. */
	public final TreeMap<Double, Label> ratioLabels = new TreeMap<Double, Label>();
	public final TreeMap<Double, Label> yCursorLabels = new TreeMap<Double, Label>();
	/**
	 * Title labels are keyed by a string rather than an axis value and keep their insertion order.
	 */
	public final Map<String, Label> titleLabels = new LinkedHashMap<String, Label>();
	/**
	 * addValueLabels appends to this list, so repeated strings are kept as separate entries.
	 */
	public final List<String> valueLabels = new ArrayList<String>();
	public String selectedCursor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	// Axis ranges

	public double getXAxisMin(int scale) {
		// scale is ignored here and in the other scale-taking accessors, so every scale reads the
		// same bounds.
		return xAxisMin;
	}

	public double getXAxisMax(int scale) {
		return xAxisMax;
	}

	public double getYAxisMin(int scale) {
		return yAxisMin;
	}

	public double getYAxisMax(int scale) {
		return yAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setXAxisMin(double min) {
		// Marks the bound as set, so isMinXSet reports true even when the value equals the unset
		// sentinel.
		xAxisMin = min;
		minXSet = true;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
		maxXSet = true;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
		minYSet = true;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
		maxYSet = true;
	}

	public boolean isMinXSet(int scale) {
		return minXSet;
	}

	public boolean isMaxXSet(int scale) {
		return maxXSet;
	}

	public boolean isMinYSet(int scale) {
		return minYSet;
	}

	public boolean isMaxYSet(int scale) {
		return maxYSet;
	}

	// Margins

	public int[] getMargins() {
		// Returns the live array, so writing into it changes this renderer's margins directly.
		return margins;
	}

	/** Keeps a copy, so views that hand one array to several renderers don't share it. */
	public void setMargins(int[] margins) {
		// A null argument throws NullPointerException from clone, and the existing margins stay as
		// they were.
		this.margins = margins.clone();
	}

	// Grid and frame

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public float getGridLineWidth() {
		return gridLineWidth;
	}

	public void setGridLineWidth(float gridLineWidth) {
		this.gridLineWidth = gridLineWidth;
	}

	public int getFrameColor() {
		return frameColor;
	}

	public float getFrameLineWidth() {
		return frameLineWidth;
	}

	// Label style

	public int getXLabelsColor() {
		// The X and Y label colours both come from the shared labelsColor; there is no separate
		// field for either axis.
		return getLabelsColor();
	}

	public int getYLabelsColor(int scale) {
		return getLabelsColor();
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getYLabelsTextAlign(int scale) {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign = align;
	}

	public Paint.Align getYAxisAlign(int scale) {
		return yAxisAlign;
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign = align;
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	public float getYLabelsAngle() {
		return yLabelsAngle;
	}

	public int getXLabelsPadding() {
		return xLabelsPadding;
	}

	public void setXLabelsPadding(int padding) {
		xLabelsPadding = padding;
	}

	public int getYLabelsOffset() {
		return yLabelsOffset;
	}

	public void setYLabelsOffset(int offset) {
		yLabelsOffset = offset;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public ENOChart.ENOAlign getYLabelsPosition() {
		return yLabelsPosition;
	}

	public void setYLabelsPosition(ENOChart.ENOAlign position) {
		yLabelsPosition = position;
	}

	// Info text

	public boolean isShowInfo() {
		return showInfo;
	}

	public int getInfoLines() {
		return infoLines;
	}

	public boolean isReserveInfoSpace() {
		return reserveInfoSpace;
	}

	public String getInfoText() {
		return infoText;
	}

	public int getInfoTextLine() {
		return infoTextLine;
	}

	public float getInfoTextSize() {
		return infoTextSize;
	}

	public void setInfoTextSize(float size) {
		infoTextSize = size;
	}

	public int getInfoTextOffset() {
		return infoTextOffset;
	}

	public int getInfoTextColor() {
		return infoTextColor;
	}

	// Points and bars

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public int getPrecision() {
		return precision;
	}

	/** A pattern such as "#.00": its digits after the point give the precision. */
	public void setLabelFormat(String pattern) {
		// Counts every character after the first '.'. Example: "#.00" has length 4 with the point
		// at index 1, so 4 - 1 - 1 = 2. "#" has no point and gives 0, and "0.##" also gives 2,
		// since optional digits count the same. A null pattern throws NullPointerException.
		int point = pattern.indexOf('.');
		precision = point < 0 ? 0 : pattern.length() - point - 1;
	}

	// Labels by value

	public static Double[] keys(TreeMap<Double, Label> labels) {
		// Returns a snapshot in ascending key order; later adds or clears don't change the
		// returned array.
		return labels.keySet().toArray(new Double[0]);
	}

	public static void put(TreeMap<Double, Label> labels, Label label) {
		// Keys the label by its position at the time of the call. A label at a position already
		// present replaces that entry, and moving the label later doesn't re-key it.
		labels.put(label.getPosition(), label);
	}

	public Double[] getXScaleValues() {
		return keys(xScaleLabels);
	}

	public Double[] getXLabelValues() {
		return keys(xLabelMap);
	}

	public Double[] getXCursorValues() {
		return keys(xCursorLabels);
	}

	public Double[] getYScaleValues() {
		return keys(yScaleLabels);
	}

	public Double[] getYLabelValues() {
		return keys(ratioLabels);
	}

	public Double[] getYCursorValues() {
		return keys(yCursorLabels);
	}

	public Label getXScaleLabel(double x) {
		return xScaleLabels.get(x);
	}

	public Label getXLabel(double x) {
		return xLabelMap.get(x);
	}

	public Label getXCursorLabel(double x) {
		return xCursorLabels.get(x);
	}

	public Label getYScaleLabel(double y) {
		return yScaleLabels.get(y);
	}

	public Label getYLabel(double y) {
		return ratioLabels.get(y);
	}

	public Label getYCursorLabel(double y) {
		return yCursorLabels.get(y);
	}

	public void addXScaleLabel(Label label) {
		put(xScaleLabels, label);
	}

	public void clearXScaleLabels() {
		xScaleLabels.clear();
	}

	public void addScaleLabel(Label label) {
		put(yScaleLabels, label);
	}

	public void clearScaleLabels() {
		yScaleLabels.clear();
	}

	public void addRatioLabel(Label label) {
		put(ratioLabels, label);
	}

	public void clearRatioLabels() {
		ratioLabels.clear();
	}

	public void addXCursorLabel(Label label) {
		put(xCursorLabels, label);
	}

	public void clearXCursorLabels() {
		xCursorLabels.clear();
	}

	public void addYCursorLabel(Label label) {
		put(yCursorLabels, label);
	}

	public void clearYCursorLabels() {
		yCursorLabels.clear();
	}

	public Map<String, Label> getTitleLabels() {
		return titleLabels;
	}

	/** The time labels below the plot. */
	public List<Map<Double, Label>> getBottomLabels() {
		// List.of gives an immutable list, but the map inside is the live one, so edits made
		// through it change this renderer.
		return List.<Map<Double, Label>>of(xScaleLabels);
	}

	/**
	 * The labels at the side of the plot: first the single-value labels (the ones that can be
	 * clicked), then the value scale.
	 */
	public List<Map<Double, Label>> getLeftLabels() {
		// ratioLabels comes first, so a caller that walks the list in order reaches the clickable
		// labels before the scale.
		return List.<Map<Double, Label>>of(ratioLabels, yScaleLabels);
	}

	/** The single-value labels, whose clickable part is drawn at the right of the plot. */
	public List<Map<Double, Label>> getRightLabels() {
		// This is the same ratioLabels map that getLeftLabels returns, so each of its labels is
		// reached through both lists.
		return List.<Map<Double, Label>>of(ratioLabels);
	}

	public void addValueLabels(String label) {
		valueLabels.add(label);
	}

	public void selectCursor(String key) {
		// Stores the key as given; nothing here checks it against titleLabels.
		selectedCursor = key;
	}
}
