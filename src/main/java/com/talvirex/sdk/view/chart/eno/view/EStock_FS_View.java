/*
 * A chart view that sets right space to 0 and, after each scale recalculation, adds a measured
 * width to margins[3] of every engine in every panel. The width comes from NumberUtil.percentWidth
 * for "%" at the precision of the first engine in the first panel.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.util.AttributeSet;

import app.indicator.EngineBase;
import app.chart.ui.ChartLayer;
import util.NumberUtil;

public class EStock_FS_View extends EStockChartView {
	public EStock_FS_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRightSpace(0);
	}

	public final void adjustRightMargin() {
		// Requires at least one panel holding at least one engine; with none, get(0) throws.
		int margin = (int) NumberUtil.percentWidth("%", getChartPanels().get(0).getChildren().get(0).getRenderer().getPrecision());

		for(int i=0; i<getChartPanels().size(); i++) {
			ChartLayer panel = getChartPanels().get(i);
			for(int j=0; j < panel.getChildren().size(); j++) {
				EngineBase engine = panel.getChildren().get(j);
				int[] margins = engine.getRenderer().getMargins();
				// Adds to the current value rather than setting it, so each call increases
				// margins[3] again by the same amount.
				margins[3] += margin;
				engine.getRenderer().setMargins(margins);
			}
		}
	}

	@Override
	public void recalculateScale() {
		super.recalculateScale();
		// Runs after the parent's recalculation so the margin change is applied to the updated
		// renderers.
		adjustRightMargin();
	}

	@Override
	public void redrawPanels() {
		super.redrawPanels();
	}
}
