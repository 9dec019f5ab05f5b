/*
 * Turns an engine's ChartSeries into library series and a combined chart. Construction runs
 * prepare and then initSeries, which builds one XYValueSeries and one series renderer per
 * ChartSeries, holds them in arrays parallel to typeNames, and styles them through applyDefaults.
 * The inherited update clears the series, calls fillSeries for each visible slot to look up each
 * series' point by axis key and add its values, then buildChart sets the Y range and binds the
 * chart. A ChartSeries' list index is also the index of its library series, renderer and type
 * name.
 */
package app.indicator;

import com.talvirex.sdk.view.chart.core.chart.AbstractChart;
import com.talvirex.sdk.view.chart.core.chart.CombinedXYChart;
import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.model.XYValueSeries;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;

import java.util.ArrayList;

import series.AxisPoint;
import series.BarPoint;
import series.ChartPoint;
import series.ChartSeries;
import series.DoublePoint;
import series.LinePoint;
import series.RangeBarPoint;
import series.RangeLinePoint;
import series.StraightLinePoint;

public abstract class IndicatorEngine extends EngineBase {

    /**
     * prepare runs inside this constructor, before the field initializers of any subclass, so it
     * must produce the series list without depending on them.
     */
    public IndicatorEngine() {
        prepare();
        initSeries();
    }

    public static final String ENGINE_NAME = "enoIndicatorsEngine";

    /**
     * One entry per ChartSeries at the same index; only initSeries rebuilds it, so series added
     * later have no slot.
     */
    public XYValueSeries[] seriesArray;

    /**
     * Chart type per series, written by applyDefaults and passed to CombinedXYChart.
     */
    public String[] typeNames;

    public double maxY;
    public double minY;

    @Override
    public void buildChart() {

        // Nothing is built when initSeries found no series list, or an empty one.
        if (seriesArray == null || seriesArray.length == 0 || seriesArray[0] == null) {
            return;
        }

        // The range covers every series: the largest getMaxY() and the smallest getMinY() among
        // them.
        maxY = seriesArray[0].getMaxY();
        minY = seriesArray[0].getMinY();

        // For example maxima 10 and 25 with minima -3 and 2 give a range of -3 to 25.
        for (int i = 1; i < seriesArray.length; i++) {
            if (seriesArray[i].getMaxY() > maxY) {
                maxY = seriesArray[i].getMaxY();
            }

            if (seriesArray[i].getMinY() < minY) {
                minY = seriesArray[i].getMinY();
            }
        }

        // The computed range applies unless a fixed maximum was set, in which case both fixed
        // limits replace it. Either way this overwrites the Y minimum of 0 from
        // StyledIndicator.applyDefaults.
        if (getFixedMax() == Double.MAX_VALUE) {
            renderer.setYAxisMax(maxY);
            renderer.setYAxisMin(minY);
        } else {
            renderer.setYAxisMin(getFixedMin());
            renderer.setYAxisMax(getFixedMax());
        }


        // 放入坐标轴信息
        applyTitle();

        // 数据填充完成后，可以生成序列和表了
        if (chart == null) {
            // The first build creates the chart; later builds rebind the existing one, so
            // references from getChart stay current, and after reset this is where a new dataset
            // and renderer reach it.
            this.chart = new CombinedXYChart(dataset, renderer, typeNames);
        } else {
            this.chart.setDatasetAndRenderer(dataset, renderer, typeNames);
        }
    }

    @Override
    public void clearSeries() {
        // Clears values only; arrays, renderers and type names stay, so fillSeries refills the
        // same slots.
        if (seriesArray == null) {
            return;
        }

        for (int i = 0; i < seriesArray.length; i++) {
            if (seriesArray[i] != null) {
                seriesArray[i].clear();
            }
        }
    }

    //对单独的renderer进行校准。
    @Override
    public void applyDefaults() {
        // Needs renderer to hold at least as many series renderers, and typeNames as many slots,
        // as there are series; initSeries guarantees this only for the series present when it ran.
        super.applyDefaults();

        ArrayList<ChartSeries> seriesList = getSeriesList();

        if (seriesList == null) {
            return;
        }

        int size = seriesList.size();
        for (int i = 0; i < size; i++) {

            XYSeriesRenderer line = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);

            // Unknown types end up as RowLine through the switch's default.
            typeNames[i] = "RowLine";

            ChartSeries itemSeries = seriesList.get(i);

            // 颜色
            line.setColor(itemSeries.getColor());
            line.setStroke(itemSeries.getStroke());
            line.setFillBelowLine(itemSeries.isFillEnabled());
            line.setFillBelowLineColor(itemSeries.getFillColor());

            //线宽
            line.setLineWidth(itemSeries.getLineWidth());

            //点的半径
            if (itemSeries.getPointSize() != 0) {
                // A point size of 0 keeps the renderer's own default.
                line.setPointSize(itemSeries.getPointSize());
            }

            String type = itemSeries.getType();

            // getType() must not be null, since a switch on a null String throws
            // NullPointerException. Only bar and rangeBar get bar width, side line width and
            // alignment; lineDouble and scatter get a point style.
            switch (type) {
                case "lineDouble":
                    typeNames[i] = "RowLineDouble";
                    line.setPointStyle(itemSeries.getPointStyle());
                    break;
                case "rangeBar":
                    typeNames[i] = "RangeBar";
                    line.setBarStrokeWidth(itemSeries.getBarWidth());
                    line.setSideLineWidth(itemSeries.getSideLineWidth());
                    line.setAlign(itemSeries.getAlign());
                    break;
                case "bar":
                    typeNames[i] = "Bar";
                    line.setBarStrokeWidth(itemSeries.getBarWidth());
                    line.setSideLineWidth(itemSeries.getSideLineWidth());
                    line.setAlign(itemSeries.getAlign());
                    break;
                case "rangeLine":
                    typeNames[i] = "RangeLine";
                    break;
                case "lineStraight":
                    typeNames[i] = "RowStraightLine";
                    break;
                case "scatter":
                    typeNames[i] = "Scatter";
                    line.setPointStyle(itemSeries.getPointStyle());
                    break;
                case "line":
                default:
                    typeNames[i] = "RowLine";
                    break;
            }

            // Only series 0 is the main series.
            if (i == 0) {
                line.setMainSeries(true, true);
            } else {
                line.setMainSeries(false, false);
            }

        }

        // Layer order follows getOrder(), which is the EngineBase order field.
        renderer.setLayerOrder(getOrder());
    }

    /**
     * Returns the stored point for key, or a fresh placeholder of the series' type with its values
     * set to Double.MAX_VALUE. The placeholder is not put into getPoints(), so each call for a
     * missing key makes a new one. An unrecognized type returns null, and the default branch in
     * fillSeries then skips it.
     */
    public final ChartPoint getOrCreateEntity(ChartSeries itemSeries, String key) {
        ChartPoint entity = itemSeries.getPoints().get(key);

        if (entity == null) {
            String type = itemSeries.getType();

            switch (type) {
                case "lineStraight":
                    StraightLinePoint straightEntity = new StraightLinePoint();
                    straightEntity.setValue(Double.MAX_VALUE);
                    entity = straightEntity;
                    break;
                case "lineDouble":
                    DoublePoint lineDoubleEntity = new DoublePoint();
                    lineDoubleEntity.setHigh(Double.MAX_VALUE);
                    lineDoubleEntity.setLow(Double.MAX_VALUE);
                    entity = lineDoubleEntity;
                    break;
                case "rangeBar":
                    RangeBarPoint rangeBarEntity = new RangeBarPoint();
                    rangeBarEntity.setValue(Double.MAX_VALUE);
                    rangeBarEntity.setHigh(Double.MAX_VALUE);
                    rangeBarEntity.setLow(Double.MAX_VALUE);
                    entity = rangeBarEntity;
                    break;
                case "bar":
                    BarPoint barEntity = new BarPoint();
                    barEntity.setValue(Double.MAX_VALUE);
                    entity = barEntity;
                    break;
                case "rangeLine":
                    RangeLinePoint rangeLineEntity = new RangeLinePoint();
                    rangeLineEntity.setValue(Double.MAX_VALUE);
                    rangeLineEntity.setHigh(Double.MAX_VALUE);
                    rangeLineEntity.setLow(Double.MAX_VALUE);
                    entity = rangeLineEntity;
                    break;
                case "scatter":
                    PointScatter pointEntity = new PointScatter();
                    pointEntity.setValue(Double.MAX_VALUE);
                    entity = pointEntity;
                    break;
                case "line":
                    LinePoint lineEntity = new LinePoint();
                    lineEntity.setValue(Double.MAX_VALUE);
                    entity = lineEntity;
                    break;
                default:
                    break;
            }
        }

        return entity;
    }


    //当前遍历的index，对于的一个minibar；然后将点的数据存入seriesArray[series_id]的某个point
    public int currentIndex;

    /**
     * index is the x slot in the visible window and startIndex + index the position on the axis;
     * for example startIndex 40 and index 3 read axis entry 43 and plot at x = 3.
     */
    @Override
    public void fillSeries(int index) {

        // initSeries set up no series, so there is nothing to fill.
        if (seriesArray == null) {
            return;
        }

        currentIndex = startIndex + index;

        // Negative positions, from a startIndex below zero, are skipped.
        if (currentIndex <= -1) {
            return;
        }

        ArrayList<ChartSeries> seriesList = getSeriesList();

        String key = "";

        TimeAxis<String, AxisPoint> axis = getAxis();

        // 超出坐标轴范围时使用空key
        if (currentIndex < axis.size()) {
            AxisPoint axisPoint = axis.valueAt(currentIndex);
            // A missing axis entry skips every series at this slot.
            if (axisPoint == null) {
                return;
            }
            key = axisPoint.getKey();
        }

        //series使用index，而非点的个数，所以是多线的时候，是与horizontal无关的。
        for (int series_id = 0; series_id < seriesList.size(); series_id++) {

            //实体value，包括上下限，设定在这里
            ChartSeries itemSeries = seriesList.get(series_id);

            ChartPoint entity = getOrCreateEntity(itemSeries, key);

            //如果系列长度大于创建的系列数组长度时，直接返回
            if (seriesArray.length <= series_id) {
                // Series added after initSeries have no library series, so they and any series
                // after them are skipped until reset rebuilds the arrays.
                return;
            }

            String type = itemSeries.getType();
            switch (type) {
                case "bar":
                    BarPoint barEntity = (BarPoint) entity;
                    seriesArray[series_id].add(index, barEntity.getValue(), entity);
                    break;
                case "rangeBar":
                    RangeBarPoint rangeBarEntity = (RangeBarPoint) entity;
                    // Range types add two points: the high at x = index carrying the entity, and
                    // the low at index + 0.000001; index 3 gives (3, high) and (3.000001, low).
                    seriesArray[series_id].add(index, rangeBarEntity.getHigh(), entity);
                    seriesArray[series_id].add(index + 0.000001, rangeBarEntity.getLow());
                    break;
                case "lineStraight":
                    StraightLinePoint straightEntity = (StraightLinePoint) entity;
                    seriesArray[series_id].add(index, straightEntity.getValue(), entity);
                    break;
                case "lineDouble":
                    DoublePoint lineDoubleEntity = (DoublePoint) entity;
                    seriesArray[series_id].add(index, lineDoubleEntity.getHigh(), entity);
                    seriesArray[series_id].add(index + 0.000001, lineDoubleEntity.getLow());
                    break;
                case "rangeLine":
                    RangeLinePoint rangeLineEntity = (RangeLinePoint) entity;
                    seriesArray[series_id].add(index, rangeLineEntity.getHigh(), entity);
                    seriesArray[series_id].add(index + 0.000001, rangeLineEntity.getLow());
                    break;
                case "scatter":
                    PointScatter pointEntity = (PointScatter) entity;
                    seriesArray[series_id].add(index, pointEntity.getValue(), entity);
                    break;
                case "line":
                    LinePoint lineEntity = (LinePoint) entity;
                    seriesArray[series_id].add(index, lineEntity.getValue(), entity);
                    break;
                default:
                    break;
            }
        }
    }


    // 1，类型获取的数量；2，setDatasetRenderer（XYMultipleSeriesDataset，XYMultipleSeriesRenderer）
    public final void initSeries() {
        // Always starts from a fresh dataset and renderer, dropping earlier series, styling and
        // any renderer from setRenderer. With a null series list it stops here; on a first run the
        // arrays then stay null, so buildChart and fillSeries do nothing.
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();

        ArrayList<ChartSeries> seriesList = getSeriesList();

        if (seriesList == null) {
            return;
        }

        int size = seriesList.size();
        typeNames = new String[size];
        seriesArray = new XYValueSeries[size];

        for (int i = 0; i < size; i++) {
            // Series are titled by their index: 0, 1, 2 and so on.
            XYValueSeries valueSeries = new XYValueSeries("" + i);
            XYSeriesRenderer r = new XYSeriesRenderer();
            seriesArray[i] = valueSeries;
            this.dataset.addSeries(valueSeries);
            this.renderer.addSeriesRenderer(r);
        }

        // This must run after the arrays exist, because applyDefaults writes typeNames[i] and
        // reads renderer.getSeriesRendererAt(i).
        applyDefaults();

        // An existing chart stays bound to the old dataset and renderer until buildChart calls
        // setDatasetAndRenderer.
        if (this.chart == null) {
            this.chart = new CombinedXYChart(dataset, renderer, typeNames);
        }
    }

    /**
     * Re-runs prepare and initSeries; run update or buildChart afterwards so an existing chart
     * picks up the new dataset and renderer.
     */
    public void reset() {
        this.prepare();
        initSeries();
    }

    @Override
    public AbstractChart getAbstractChart() {
        return this.chart;
    }

    @Override
    public String getEngineName() {
        return ENGINE_NAME;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void applyTitle() {
        renderer.setTitle(getTitle());
    }
}
