/*
 * Adds to the indicator base the data an engine is built from: a lazily created list of
 * ChartSeries, a TimeAxis whose keys select points, child engines bound to that same axis, labels,
 * a title and optional fixed Y limits. The left, right and bottom controls are tagged with the
 * engine when set, so code holding only a control can get back to it. getMaxValue recomputes its
 * result from the series on every call.
 */
package app.indicator;

import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;

import java.util.ArrayList;
import java.util.HashMap;

import app.chart.ui.ChartLayer;
import app.chart.ui.TextButton;
import app.chart.ui.UnlockButton;
import series.AxisPoint;
import series.ChartSeries;

public abstract class EngineBase extends StyledIndicator {
    public int mode = 0;

    public TextButton leftStyle;
    public UnlockButton rightStyle;
    public TextButton bottomStyle;


    public ChartLayer baseStyle;

    public String name;

    /**
     * Null until the first addSeries or createSeries call or a setSeriesList; the readers below
     * check for null.
     */
    public ArrayList<ChartSeries> seriesList;

    public ArrayList<IndicatorEngine> engines = new ArrayList<IndicatorEngine>();

    public SeriesListener listener;

    public HashMap<String, String> labels = new HashMap<String, String>();

    public TimeAxis<String, AxisPoint> axis = new TimeAxis<String, AxisPoint>();

    public String title = "";

    /**
     * Double.MAX_VALUE means no fixed limit; IndicatorEngine.buildChart checks fixedMax alone to
     * choose between the computed range and fixedMin to fixedMax.
     */
    public double fixedMax = Double.MAX_VALUE;

    public double fixedMin = Double.MAX_VALUE;

    public boolean visible = true;

    public void onBind(EngineBase engine) {
    }

    /**
     * Shadows BaseIndicator.order; the overridden getOrder and setOrder use this field, so
     * compareTo and the renderer's layer order both see it.
     */
    public int order = 0;

    /**
     * The child gets this engine's axis object itself, so both read the same keys; a later setAxis
     * on either side replaces only that side's reference.
     */
    public void addEngine(IndicatorEngine engine) {
        engine.setAxis(getAxis());
        this.engines.add(engine);
    }

    /**
     * IndicatorEngine handles the type ids line, lineDouble, rangeBar, bar, rangeLine,
     * lineStraight and scatter; any other id produces no points. The series is appended, so its
     * list index becomes its drawing slot.
     */
    public ChartSeries createSeries(String id) {
        ChartSeries series = new ChartSeries();
        series.setType(id);
        addSeries(series);
        return series;
    }

    public double maxValue;

    /**
     * Recomputes on every call; for example series maxima 4.5, Double.MAX_VALUE and 7 give 7.
     */
    public double getMaxValue() {
        updateMaxValue();
        return this.maxValue;
    }

    public void updateMaxValue() {
        // Starts at 0, so the result is never negative. A null or empty list gives 0, and series
        // whose getMaxValue() is Double.MAX_VALUE are skipped.
        maxValue = 0;

        if (seriesList == null) {
            return;
        }

        int size = this.seriesList.size();
        for (int a = 0; a < size; a++) {
            double value = this.seriesList.get(a).getMaxValue();
            if (value != Double.MAX_VALUE) {
                maxValue = Math.max(maxValue, value);
            }
        }
    }

    public void setRightStyle(UnlockButton rightStyle) {
        // Tags the control with this engine before storing it; the left and bottom setters do the
        // same.
        rightStyle.setTag(this);
        this.rightStyle = rightStyle;
    }

    public void addSeries(ChartSeries itemSeries) {
        if (this.seriesList == null) {
            this.seriesList = new ArrayList<ChartSeries>();
        }

        this.seriesList.add(itemSeries);
    }

    public void setBottomStyle(TextButton bottomScaleComponent) {
        bottomScaleComponent.setTag(this);
        this.bottomStyle = bottomScaleComponent;
    }

    public void setLeftStyle(TextButton leftStyle) {
        leftStyle.setTag(this);
        this.leftStyle = leftStyle;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * A repeated key replaces the earlier label.
     */
    public void putLabel(String key, String label) {
        this.labels.put(key, label);

    }

    public UnlockButton getRightStyle() {
        return rightStyle;
    }

    public double getFixedMax() {
        return fixedMax;
    }

    public double getFixedMin() {
        return fixedMin;
    }

    public TextButton getBottomStyle() {
        return bottomStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public ArrayList<IndicatorEngine> getEngines() {
        return engines;
    }

    public SeriesListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public ChartLayer getBaseStyle() {
        return baseStyle;
    }

    public ArrayList<ChartSeries> getSeriesList() {
        return this.seriesList;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public TextButton getLeftStyle() {
        return leftStyle;
    }

    public void setFixedMax(double fixedMax) {
        this.fixedMax = fixedMax;
    }

    public void setFixedMin(double fixedMin) {
        this.fixedMin = fixedMin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEngines(ArrayList<IndicatorEngine> engines) {
        this.engines = engines;
    }

    public void setListener(SeriesListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBaseStyle(ChartLayer baseStyle) {
        this.baseStyle = baseStyle;
    }

    public void setSeriesList(ArrayList<ChartSeries> seriesList) {
        this.seriesList = seriesList;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public TimeAxis<String, AxisPoint> getAxis() {
        return axis;
    }

    public void setAxis(TimeAxis<String, AxisPoint> axis) {
        this.axis = axis;
    }

    /**
     * Returns the same field as getName.
     */
    public String getIndicatorName() {
        return name;
    }

    public String subKey;

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public int decimals = 2;

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }


    public boolean isVisible() {
        return visible;
    }
}
