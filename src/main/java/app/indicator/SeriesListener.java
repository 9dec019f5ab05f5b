/*
 * Callbacks for series events: ranges added or removed, a point at an index, and a full clear.
 */
package app.indicator;

public interface SeriesListener {
    void onAdd(int startIndex, int dataLength, IndicatorEngine engine);
    void onRemove(int startIndex, int dataLength, IndicatorEngine engine);
    void onRange(int index, double x, double y, IndicatorEngine engine);
    void onClear();
}
