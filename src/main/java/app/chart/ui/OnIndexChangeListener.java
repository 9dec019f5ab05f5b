/*
 * Callback pair that reports an index change and checks an index.
 */
package app.chart.ui;

public interface OnIndexChangeListener {
	public void onIndexChanged(int index);
	public boolean onIndexCheck(int index);
}
