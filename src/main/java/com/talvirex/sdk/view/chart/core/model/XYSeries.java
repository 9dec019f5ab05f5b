/*
 * Stores one series as x-to-y entries in an IndexXYMap. The map gives position-based access (getX
 * and getY by index) and also sorted-key navigation for range queries. add, clear, the min and max
 * y scans and the range query are synchronized; the index getters and the x bounds are not.
 * Missing values stay as entries, so item counts and indexes include them.
 */
package com.talvirex.sdk.view.chart.core.model;

import com.talvirex.sdk.view.chart.core.util.IndexXYMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * An XY series: y values keyed by x, in ascending x order. Double.MAX_VALUE and NaN stand for
 * missing values; they keep their slot but take no part in the min and max.
 */
public class XYSeries {
	public final String title;
	public final IndexXYMap<Double, Double> mXY = new IndexXYMap<Double, Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	/**
	 * Always scale 0, the single scale the multiple-series renderer keeps.
	 */
	public int getScaleNumber() {
		return 0;
	}

	public synchronized void add(double x, double y) {
		mXY.put(x, y);
	}

	public synchronized void clear() {
		mXY.clear();
	}

	public int getItemCount() {
		return mXY.size();
	}

	public double getX(int index) {
		return mXY.keyAt(index);
	}

	public double getY(int index) {
		return mXY.valueAt(index);
	}

	public int getIndexForKey(double x) {
		return mXY.indexOf(x);
	}

	public static boolean isMissing(double value) {
		return value == Double.MAX_VALUE || Double.isNaN(value);
	}

	public double getMinX() {
		// An empty series reports an inverted range: min is +MAX and max is -MAX. Merging it with
		// other ranges through Math.min and Math.max therefore never narrows them.
		return mXY.isEmpty() ? Double.MAX_VALUE : mXY.firstKey();
	}

	public double getMaxX() {
		return mXY.isEmpty() ? -Double.MAX_VALUE : mXY.lastKey();
	}

	/** Smallest present y; Double.MAX_VALUE when there is none. */
	public synchronized double getMinY() {
		double min = Double.MAX_VALUE;
		for (double y : mXY.values()) {
			if (!isMissing(y)) {
				min = Math.min(min, y);
			}
		}
		return min;
	}

	/** Largest present y; -Double.MAX_VALUE when there is none. */
	public synchronized double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double y : mXY.values()) {
			if (!isMissing(y)) {
				max = Math.max(max, y);
			}
		}
		return max;
	}

	/**
	 * The values with x in [start, stop], plus up to beforeAfterPoints values on either side, in
	 * ascending x order.
	 */
	public synchronized Map<Double, Double> getRangeValues(double start, double stop, int beforeAfterPoints) {
		TreeMap<Double, Double> range = new TreeMap<Double, Double>();
		if (mXY.isEmpty()) {
			return range;
		}
		// from is the first x at or after start, and to is the last x at or before stop. Either is
		// null when the window lies past that end of the data. Example: with keys 1 to 5, start
		// 2.5, stop 3.5 and one extra point, from and to both start at 3, are widened to 2 and 4,
		// and the result is {2, 3, 4}.
		Double from = mXY.ceilingKey(start);
		Double to = mXY.floorKey(stop);
		for (int i = 0; i < beforeAfterPoints; i++) {
			// A null from means start is past the last key, so widening begins at the last key. A
			// null to means stop is before the first key, so widening begins at the first key.
			// Once a bound reaches the end of the data it stays there for the remaining
			// iterations.
			Double before = from == null ? mXY.lastKey() : mXY.lowerKey(from);
			if (before != null) {
				from = before;
			}
			Double after = to == null ? mXY.firstKey() : mXY.higherKey(to);
			if (after != null) {
				to = after;
			}
		}
		// from can end up after to when the window falls between two keys and no widening is asked
		// for. Example: keys 1 and 3, window [1.5, 2.5], zero extra points gives from 3 and to 1,
		// so the result stays empty instead of calling subMap with reversed bounds.
		if (from != null && to != null && from <= to) {
			range.putAll(mXY.subMap(from, true, to, true));
		}
		return range;
	}
}
