/*
 * Single-method callback that is handed a ValuePoint.Selection.
 */
package app.chart.ui;

import model.ValuePoint;

public interface OnPointSelectedListener {
    void onPointSelected(final ValuePoint.Selection selection);
}
