/*
 * A chart view that sets margins[1] to 0 for every engine in every panel before each redraw, and
 * reports whether the visible window ends before the end of the time axis.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;

import app.indicator.EngineBase;
import app.chart.ui.ChartLayer;

public class EStock_KX_View extends EStockChartView {
	/**
	 * fullDateFormat and compactDateFormat use the same pattern.
	 */
	public SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

	public EStock_KX_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void clearTopMargin()
	{
		for(int i=0; i<getChartPanels().size(); i++) {
			ChartLayer panel = getChartPanels().get(i);
			for(int j=0; j < panel.getChildren().size(); j++) {
				EngineBase engine = panel.getChildren().get(j);
				int[] margins = engine.getRenderer().getMargins();
				margins[1] = 0;
				engine.getRenderer().setMargins(margins);
			}
		}
	}

	@Override
	public void redrawPanels() {
		// Runs before the parent redraw so the panels are drawn with the zeroed margin.
		clearTopMargin();
		super.redrawPanels();
	}

	/** True when the window does not end at the newest candle (and its blank slots). */
	public boolean isScrolled() {
		// Example: position 100, draw count 50, time axis 160 and right space 10 give 150 < 170,
		// so the view counts as scrolled.
		return getPosition() + getDrawCount() < getTimeAxis().size() + getRightSpace();
	}
}
