/*
 * Collects one chart's series in the order they are added. Index i here pairs with series renderer
 * i, so series and renderers must be added in the same order.
 */
package com.talvirex.sdk.view.chart.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series drawn together in one chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {
	public final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries xySeries) {
		series.add(xySeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
