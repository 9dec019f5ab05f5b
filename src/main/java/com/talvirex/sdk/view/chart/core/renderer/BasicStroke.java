/*
 * Bundles stroke settings for a Paint: cap, join, miter limit, and dash intervals with their
 * phase. The fields are final, but the intervals array is stored without copying, so later writes
 * to the caller's array show through here.
 */
package com.talvirex.sdk.view.chart.core.renderer;

import android.graphics.Paint;

/**
 * A line stroke: cap, join, miter limit and an optional dash pattern.
 */
public class BasicStroke {
	public final Paint.Cap cap;
	public final Paint.Join join;
	public final float miter;
	public final float[] intervals;
	public final float phase;

	public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
		this.cap = cap;
		this.join = join;
		this.miter = miter;
		this.intervals = intervals;
		this.phase = phase;
	}

	public Paint.Cap getCap() {
		return cap;
	}

	public Paint.Join getJoin() {
		return join;
	}

	public float getMiter() {
		return miter;
	}

	public float[] getIntervals() {
		return intervals;
	}

	public float getPhase() {
		return phase;
	}
}
