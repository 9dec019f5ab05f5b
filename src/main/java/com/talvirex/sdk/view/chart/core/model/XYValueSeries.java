/*
 * Extends XYSeries with a second map from x to the ChartPoint given with that value. Both maps are
 * keyed by the same x, and clear empties both.
 */
package com.talvirex.sdk.view.chart.core.model;

import java.util.HashMap;
import java.util.Map;

import series.ChartPoint;

/**
 * An XY series whose values may carry the chart point they came from, so a drawer can read the
 * point's colour, style and size.
 */
public class XYValueSeries extends XYSeries {
	public final Map<Double, ChartPoint> points = new HashMap<Double, ChartPoint>();

	public XYValueSeries(String title) {
		super(title);
	}

	public synchronized void add(double x, double y, ChartPoint point) {
		add(x, y);
		points.put(x, point);
	}

	@Override
	public synchronized void clear() {
		super.clear();
		points.clear();
	}

	/** The point stored with the value at this index, or null for a value added without one. */
	public ChartPoint getPointAt(int index) {
		// Looks the point up by the x at that index. A later plain add at the same x leaves the
		// earlier point in place.
		return points.get(getX(index));
	}
}
