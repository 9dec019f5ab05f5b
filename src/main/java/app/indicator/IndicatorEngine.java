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

import q8.b_2;
import q8.c_2;
import q8.d_2;
import q8.e_2;
import q8.f_2;
import q8.g_2;
import q8.h_2;
import q8.i_2;
import q8.j_2;

/**
 * Draws every entry of getSeriesList() in one combined chart. Each entry has a value series and a
 * series renderer at the same index.
 */
public abstract class IndicatorEngine extends EngineBase {

    /**
     * prepare() runs before any subclass field initializer or constructor body, so it must not
     * depend on them.
     */
    public IndicatorEngine() {
        prepare();
        initSeries();
    }

    public static final String ENGINE_NAME = "enoIndicatorsEngine";

    public XYValueSeries[] seriesArray;

    public String[] typeNames;

    public double maxValue2;
    public double minValue;

    @Override
    public void buildChart() {

        // Nothing is built when initSeries found no series list.
        if (seriesArray == null || seriesArray[0] == null) {
            return;
        }

        // The range covers every series: the largest e() and the smallest g() among them.
        maxValue2 = seriesArray[0].e();
        minValue = seriesArray[0].g();

        for (int i = 1; i < seriesArray.length; i++) {
            if (seriesArray[i].e() > maxValue2) {
                maxValue2 = seriesArray[i].e();
            }

            if (seriesArray[i].g() < minValue) {
                minValue = seriesArray[i].g();
            }
        }

        // Double.MAX_VALUE in fixedMax means no fixed range, so the data range is used. Only
        // fixedMax is tested here, so set both bounds together.
        if (getFixedMax() == Double.MAX_VALUE) {
            renderer.g3(maxValue2);
            renderer.i3(minValue);
        } else {
            renderer.i3(getFixedMin());
            renderer.g3(getFixedMax());
        }


        // 放入坐标轴信息
        applyTitle();

        // 数据填充完成后，可以生成序列和表了
        if (chart == null) {
            // The first build creates the chart. Later builds hand the current dataset, renderer
            // and type names to the existing chart.
            this.chart = new CombinedXYChart(dataset, renderer, typeNames);
        } else {
            this.chart.t0(dataset, renderer, typeNames);
        }
    }

    @Override
    public void clearSeries() {
        if (seriesArray == null) {
            return;
        }

        // Only values are cleared. The series objects stay registered in the dataset.
        for (int i = 0; i < seriesArray.length; i++) {
            if (seriesArray[i] != null) {
                seriesArray[i].clear();
            }
        }
    }

    //对单独的renderer进行校准。
    @Override
    public void applyDefaults() {
        super.applyDefaults();

        ArrayList<i_2> seriesList = getSeriesList();

        if (seriesList == null) {
            return;
        }

        int size = seriesList.size();
        for (int i = 0; i < size; i++) {

            // This needs a series renderer and a typeNames slot for every entry, as initSeries
            // sets up. Call reset() after adding series.
            XYSeriesRenderer line = (XYSeriesRenderer) renderer.q(i);

            // Default type. Any type string not matched below also ends as RowLine.
            typeNames[i] = "RowLine";

            i_2 itemSeries = seriesList.get(i);

            // 颜色
            line.U(itemSeries.q());
            line.W(itemSeries.h());
            line.T(itemSeries.g());
            line.Z(itemSeries.n());

            //线宽
            line.H(itemSeries.o());

            //点的半径
            if (itemSeries.f() != 0) {
                line.y(itemSeries.f());
            }

            String type = itemSeries.p();

            // A null type throws NullPointerException in this switch.
            switch (type) {
                case "lineDouble":
                    typeNames[i] = "RowLineDouble";
                    line.a0(itemSeries.m());
                    break;
                case "rangeBar":
                    typeNames[i] = "RangeBar";
                    line.Y(itemSeries.d());
                    line.Z(itemSeries.e());
                    line.u(itemSeries.c());
                    break;
                case "bar":
                    typeNames[i] = "Bar";
                    line.Y(itemSeries.d());
                    line.Z(itemSeries.e());
                    line.u(itemSeries.c());
                    break;
                case "rangeLine":
                    typeNames[i] = "RangeLine";
                    break;
                case "lineStraight":
                    typeNames[i] = "RowStraightLine";
                    break;
                case "scatter":
                    typeNames[i] = "Scatter";
                    line.a0(itemSeries.m());
                    break;
                case "line":
                default:
                    typeNames[i] = "RowLine";
                    break;
            }

            // Only series 0 gets J(true, true).
            if (i == 0) {
                line.J(true, true);
            } else {
                line.J(false, false);
            }

        }

        renderer.J0(getOrder());
    }

    public final c_2 getOrCreateEntity(i_2 itemSeries, String key) {
        // Entities are looked up by axis key. A new one is never put back into the map, so each
        // call for a missing key builds a fresh one. Its values are set to Double.MAX_VALUE, the
        // same unset marker used for fixedMax. An unknown type returns null.
        c_2 entity = (c_2) itemSeries.l().get(key);

        if (entity == null) {
            String type = itemSeries.p();

            switch (type) {
                case "lineStraight":
                    f_2 straightEntity = new f_2();
                    straightEntity.m(Double.MAX_VALUE);
                    entity = straightEntity;
                    break;
                case "lineDouble":
                    e_2 lineDoubleEntity = new e_2();
                    lineDoubleEntity.G(Double.MAX_VALUE);
                    lineDoubleEntity.H(Double.MAX_VALUE);
                    entity = lineDoubleEntity;
                    break;
                case "rangeBar":
                    g_2 rangeBarEntity = new g_2();
                    rangeBarEntity.m(Double.MAX_VALUE);
                    rangeBarEntity.G(Double.MAX_VALUE);
                    rangeBarEntity.H(Double.MAX_VALUE);
                    entity = rangeBarEntity;
                    break;
                case "bar":
                    b_2 barEntity = new b_2();
                    barEntity.m(Double.MAX_VALUE);
                    entity = barEntity;
                    break;
                case "rangeLine":
                    h_2 rangeLineEntity = new h_2();
                    rangeLineEntity.m(Double.MAX_VALUE);
                    rangeLineEntity.G(Double.MAX_VALUE);
                    rangeLineEntity.H(Double.MAX_VALUE);
                    entity = rangeLineEntity;
                    break;
                case "scatter":
                    PointScatter pointEntity = new PointScatter();
                    pointEntity.m(Double.MAX_VALUE);
                    entity = pointEntity;
                    break;
                case "line":
                    d_2 lineEntity = new d_2();
                    lineEntity.m(Double.MAX_VALUE);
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

    @Override
    public void fillSeries(int index) {

        if (seriesArray == null) {
            return;
        }

        // index is the slot on screen and currentIndex the position on the axis. For example,
        // startIndex 100 with index 3 reads axis point 103 and writes slot 3.
        currentIndex = startIndex + index;

        // A position before the start of the axis fills nothing.
        if (currentIndex <= -1) {
            return;
        }

        ArrayList<i_2> seriesList = getSeriesList();

        String key = "";

        TimeAxis<String, j_2> axis = getAxis();

        // 超出坐标轴范围时使用空key
        if (currentIndex < axis.size()) {
            j_2 axisPoint = axis.e(currentIndex);
            // A missing point at a valid position leaves this slot empty in every series.
            if (axisPoint == null) {
                return;
            }
            key = axisPoint.a();
        }

        //series使用index，而非点的个数，所以是多线的时候，是与horizontal无关的。
        for (int series_id = 0; series_id < seriesList.size(); series_id++) {

            //实体value，包括上下限，设定在这里
            i_2 itemSeries = seriesList.get(series_id);

            c_2 entity = getOrCreateEntity(itemSeries, key);

            //如果系列长度大于创建的系列数组长度时，直接返回
            if (seriesArray.length <= series_id) {
                return;
            }

            String type = itemSeries.p();
            // Types not listed add no point, so their series stay empty. Each cast needs the
            // entity class that getOrCreateEntity builds for the same type.
            switch (type) {
                case "bar":
                    b_2 barEntity = (b_2) entity;
                    seriesArray[series_id].q(index, barEntity.c(), entity);
                    break;
                case "rangeBar":
                    g_2 rangeBarEntity = (g_2) entity;
                    seriesArray[series_id].q(index, rangeBarEntity.F(), entity);
                    // Range types add a second value just after index, so the two values of one
                    // slot get distinct x values.
                    seriesArray[series_id].a(index + 0.000001, rangeBarEntity.E());
                    break;
                case "lineStraight":
                    f_2 straightEntity = (f_2) entity;
                    seriesArray[series_id].q(index, straightEntity.c(), entity);
                    break;
                case "lineDouble":
                    e_2 lineDoubleEntity = (e_2) entity;
                    seriesArray[series_id].q(index, lineDoubleEntity.F(), entity);
                    seriesArray[series_id].a(index + 0.000001, lineDoubleEntity.E());
                    break;
                case "rangeLine":
                    h_2 rangeLineEntity = (h_2) entity;
                    seriesArray[series_id].q(index, rangeLineEntity.F(), entity);
                    seriesArray[series_id].a(index + 0.000001, rangeLineEntity.E());
                    break;
                case "scatter":
                    PointScatter pointEntity = (PointScatter) entity;
                    seriesArray[series_id].q(index, pointEntity.c(), entity);
                    break;
                case "line":
                    d_2 lineEntity = (d_2) entity;
                    seriesArray[series_id].q(index, lineEntity.c(), entity);
                    break;
                default:
                    break;
            }
        }
    }


    // 1，类型获取的数量；2，setDatasetRenderer（XYMultipleSeriesDataset，XYMultipleSeriesRenderer）
    public final void initSeries() {
        // Replaces dataset and renderer and drops the old series. An existing chart keeps the old
        // objects until the next buildChart.
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();

        ArrayList<i_2> seriesList = getSeriesList();

        // With no series list, typeNames and seriesArray keep their previous values and no chart
        // is created.
        if (seriesList == null) {
            return;
        }

        int size = seriesList.size();
        typeNames = new String[size];
        seriesArray = new XYValueSeries[size];

        for (int i = 0; i < size; i++) {
            // Series are named by position: "0", "1", and so on.
            XYValueSeries valueSeries = new XYValueSeries("" + i);
            XYSeriesRenderer r = new XYSeriesRenderer();
            seriesArray[i] = valueSeries;
            this.dataset.b(valueSeries);
            this.renderer.b(r);
        }

        // This must run after the arrays exist, because applyDefaults writes typeNames[i] and
        // reads renderer.q(i).
        applyDefaults();

        if (this.chart == null) {
            this.chart = new CombinedXYChart(dataset, renderer, typeNames);
        }
    }

    /**
     * Call this after changing the series list, so the arrays and renderers match it again.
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
        renderer.G0(getTitle());
    }
}
