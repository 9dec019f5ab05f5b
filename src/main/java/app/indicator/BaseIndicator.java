/*
 * Base state for a chart indicator: a window into the data (startIndex, count, limit), a grouping
 * and sort order, and the dataset and renderer that a CombinedXYChart draws. Subclasses supply the
 * abstract steps, where update fills the dataset and buildChart turns it into the chart.
 * applyDefaults loads the shared look from ChartStyle, and subclasses call it first and then
 * override parts of it.
 */
package app.indicator;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.chart.AbstractChart;
import com.talvirex.sdk.view.chart.core.chart.CombinedXYChart;
import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;

import app.chart.style.ChartStyle;

public abstract class BaseIndicator  implements Comparable, Cloneable {

    /**
     * Stays null until a subclass creates or injects it; getChart and getAbstractChart both return
     * this same field.
     */
    public CombinedXYChart chart;

    //当前位置的顶部
    public int startIndex = 0;

    //当前可显示的个数
    public int count = 0;

    //当前数据的个数
    public int limit = 0;

    //引擎分类
    public int groupIndex = 0;

    //导出顺序
    public int order = 0;

    //序列数据
    public XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    //渲染样式
    public XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

    /**
     * Sorts ascending by getOrder(), so any overridden order is used (EngineBase keeps its own
     * field); orders 1 and 3 give -1. The argument must be a BaseIndicator or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        BaseIndicator c = (BaseIndicator) o;
        if (getOrder() > c.getOrder()) {
            return 1;
        }

        if (getOrder() < c.getOrder()) {
            return -1;
        } else {
            return 0;
        }
    }

    //添加默认设置
    public void applyDefaults() {

        // Subclasses call this first and then override, so settings here such as axis alignment
        // and label format are only defaults; StyledIndicator replaces several of them.
        renderer.setInfoTextSize(ChartStyle.markTextSize);
        renderer.setLegendTextSize(ChartStyle.markTextSize);
        renderer.setPadding(ChartStyle.markTextPadding);


        renderer.setShowAxes(ChartStyle.showAxis);  //是否显示坐标轴

        renderer.setPointSize(10.0F);

        // 刻度标签
        renderer.setShowLabels(ChartStyle.showLabels);//显示标签
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
        renderer.setYLabelsPosition(ChartStyle.labelAlign);

        renderer.setLabelsColor(ChartStyle.textColor);  //轴标签颜色

        renderer.setXLabelsAlign(Paint.Align.RIGHT);//右轴对齐

        // 网格线
        renderer.setGridColor(ChartStyle.gridColor);
        renderer.setGridLineWidth(ChartStyle.gridWidth);
        // Grid color and width are prepared, but the grid itself starts hidden.
        renderer.setShowGrid(false);

        renderer.setLabelFormat("#.00");

        // Zoom, pan and clicks are off by default; the click radius only applies if clicking is
        // turned back on.
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);

        // 柱宽
        renderer.setBarSpacing(0.4);

        renderer.setClickEnabled(false);
        renderer.setClickRadius(50);

        renderer.setLabelsTextSize(ChartStyle.textSize);


        renderer.setTitleTextSize(ChartStyle.markTextSize);  //标题文字配置
    }

    /**
     * Replaces the renderer wholesale; IndicatorEngine.initSeries later swaps in a fresh one,
     * dropping any renderer set here.
     */
    public void setRenderer(XYMultipleSeriesRenderer renderer) {
        this.renderer = renderer;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public abstract void buildChart();

    public abstract void update();

    public abstract void clearSeries();

    public AbstractChart getAbstractChart() {
        return chart;
    }

    public abstract String getEngineName();

    public CombinedXYChart getChart() {
        return chart;
    }

    public int getCount() {
        return this.count;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public int getLimit() {
        return limit;
    }

    public abstract String getDescription();

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Builds the indicator's series; IndicatorEngine calls it from its constructor and from reset,
     * before initSeries sizes its arrays from the result.
     */
    public abstract void prepare();

    //填充某一个序列的系列值
    public abstract void fillSeries(int index);

    //应用坐标轴文字
    public abstract void applyTitle();

    /**
     * Lets a chart be injected; IndicatorEngine reuses a non-null chart instead of creating a new
     * one.
     */
    public void setChart(CombinedXYChart chart) {
        this.chart = chart;
    }

    /**
     * count and limit bound the loop in update: slot i is filled only while startIndex + i <
     * limit.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDataset(XYMultipleSeriesDataset dataset) {
        this.dataset = dataset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }


}
