/*
 * Events a chart view raises toward Flutter, each carrying its payload as a string.
 */
package app.flutter.chart;

public interface ChartListener {

    /**
     * 选中
     */
    void onSelect(String data);

    /**
     * 十字光标
     */
    void onCursor(String data);

    /**
     * 移除十字光标
     */
    void onRemove(String data);

    void onLoadMore(String data);


}
