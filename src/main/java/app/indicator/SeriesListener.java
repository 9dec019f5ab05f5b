package app.indicator;

/**
 * Every callback except onClear passes the engine the change belongs to.
 */
public interface SeriesListener {
    void onAdd(int nodeId, int dataLen, IndicatorEngine engine);
    void onRemove(int nodeId, int dataLen, IndicatorEngine engine);
    void onRange(int nodeId, double min, double max, IndicatorEngine engine);
    void onClear();
}
