package app.chart.ui;

import app.chart.model.ChartPoint;

/**
 * Called with the selection describing the chosen chart point.
 */
public interface OnPointSelectedListener {
    void onPointSelected(final ChartPoint.Selection selection);
}
