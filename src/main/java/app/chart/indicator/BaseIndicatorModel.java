/*
 * Shared base for the indicator models. The constructor registers the model as its own series
 * listener, which routes the add, remove, range and clear callbacks to the methods here. On remove
 * it rebuilds the Y value labels and up to three X scale labels, and on add it re-adds the stored
 * ratio labels. On range and clear it sets or drops the crosshair labels. Ratio labels live in a
 * lazily created map keyed by data key, and putLabel and getLabel create that map on first use.
 */
package app.chart.indicator;

import calc.NumberUtils;
import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import app.indicator.IndicatorEngine;
import app.indicator.SeriesListener;
import log.AppLog;
import series.AxisPoint;
import app.chart.style.ChartStyle;
import formatting.DecimalFormats;
import formatting.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseIndicatorModel extends IndicatorEngine
        implements SeriesListener {

    public BaseIndicatorModel() {
        super();
        // Passing this object as the listener is what routes onAdd, onRemove, onRange and onClear
        // back to this model and its subclasses.
        setListener(this);
    }

    /**
     * Returns a new list without NaN entries and leaves source unchanged. Double.equals treats NaN
     * as equal to NaN, so each remove(value) drops one NaN and the loop removes them all: [1.0,
     * NaN, 2.0, NaN] gives [1.0, 2.0]. A null element or a null source throws
     * NullPointerException.
     */
    public final List<Double> removeNaN(List<Double> source) {
        List<Double> target = new ArrayList<>(source);
        for (Double value : source) {
            if (value.isNaN()) {
                target.remove(value);
            }
        }
        return target;
    }

    /**
     * Places up to three time labels at offsets 0, 2*len and 4*len from startIndex, where len =
     * (dataLength + 3) / 5 in integer division. For dataLength 100, len is 20, so the labels sit
     * at positions 0, 40 and 80 and show the axis keys at startIndex, startIndex+40 and
     * startIndex+80. A label whose index reaches the axis size is skipped. With dataLength below
     * 2, len is 0 and all three land on position 0.
     */
    public void addScaleLabels(int startIndex,
                               int dataLength,
                               XYMultipleSeriesRenderer seriesRenderer) {

        int len = (dataLength + 3) / 5;

        int pos1 = 0 + startIndex;
        // Old X scale labels are cleared on this model's renderer, and only when this first index
        // is inside the axis. The new labels themselves are added to seriesRenderer.
        if (pos1 < getAxis().size()) {
            getRenderer().clearXScaleLabels();
            AxisPoint xText = getAxis().get(pos1);
            String text = TimeFormatter.format(xText.getKey());
            Label indexXLabel = new Label(text);
            indexXLabel.setLineColor(ChartStyle.subGridColor);
            indexXLabel.setLineWidth(ChartStyle.subGridWidth);
            indexXLabel.setTextColor(ChartStyle.textColor);
            indexXLabel.setTextSize(ChartStyle.textSize);
            indexXLabel.setPosition(0);
            indexXLabel.setType(Label.Type.scale);
            indexXLabel.setDashPattern(ChartStyle.labelDashPattern);
            seriesRenderer.addXScaleLabel(indexXLabel);
        }

        // 标签位置相对于起始下标
        int offset2 = len * 2;
        int pos2 = offset2 + startIndex;
        if (pos2 < getAxis().size()) {
            AxisPoint xText = getAxis().get(pos2);
            String text = TimeFormatter.format(xText.getKey());
            Label indexXLabel = new Label(text);
            indexXLabel.setLineColor(ChartStyle.subGridColor);
            indexXLabel.setLineWidth(ChartStyle.subGridWidth);
            indexXLabel.setTextColor(ChartStyle.textColor);
            indexXLabel.setTextSize(ChartStyle.textSize);
            indexXLabel.setPosition(offset2);
            indexXLabel.setDashPattern(ChartStyle.labelDashPattern);
            indexXLabel.setType(Label.Type.scale);
            seriesRenderer.addXScaleLabel(indexXLabel);
        }

        int offset3 = len * 4;
        int pos3 = offset3 + startIndex;
        if (pos3 < getAxis().size()) {
            AxisPoint xText = getAxis().get(pos3);
            String text = TimeFormatter.format(xText.getKey());
            Label indexXLabel = new Label(text);
            indexXLabel.setLineColor(ChartStyle.subGridColor);
            indexXLabel.setLineWidth(ChartStyle.subGridWidth);
            indexXLabel.setTextColor(ChartStyle.textColor);
            indexXLabel.setTextSize(ChartStyle.textSize);
            indexXLabel.setPosition(offset3);
            indexXLabel.setDashPattern(ChartStyle.labelDashPattern);
            indexXLabel.setType(Label.Type.scale);
            seriesRenderer.addXScaleLabel(indexXLabel);
        }
    }

    /**
     * 显示均值虚线和数值
     */
    public void addValueLabels(XYMultipleSeriesRenderer seriesRenderer) {
        // 去除NaN后的刻度值
        List<Double> avgs = removeNaN(NumberUtils.getScaleValues(seriesRenderer.getYAxisMax(),
                seriesRenderer.getYAxisMin(), getDecimals()));
        // The scale values come from the renderer's Y axis bounds at getDecimals() precision. NaN
        // entries are dropped first, so no label is placed at NaN.
        int labelSize = avgs.size();
        // Clearing first keeps repeated calls from stacking labels. Both the clear and the adds
        // use this model's renderer, and only the bounds come from seriesRenderer.
        getRenderer().clearScaleLabels();
        for (int i = 0; i < labelSize; i++) {
            // Each label sits at its own value on the Y axis. The constructor text is the raw
            // double, and setText then replaces it with the formatted string.
            String value = DecimalFormats.of(ChartStyle.lineWidth).format(avgs.get(i));
            Label valueLabel = new Label("" + avgs.get(i));
            valueLabel.setPosition(avgs.get(i));
            valueLabel.setShowLine(true);
            valueLabel.setText(value);
            valueLabel.setLineColor(ChartStyle.tickColor);
            valueLabel.setTextColor(ChartStyle.labelColor);
            valueLabel.setLineWidth(ChartStyle.tickWidth);
            valueLabel.setTextSize(ChartStyle.fontSize);
            valueLabel.setType(Label.Type.scale);
            valueLabel.setDashPattern(ChartStyle.highlightDashPattern);
            getRenderer().addScaleLabel(valueLabel);
        }
    }

    public String title2;
    /**
     * This map stays null until putLabel or getLabel first runs. Keys are data keys, so putting
     * the same key again replaces the earlier label.
     */
    public HashMap<String, Label> ratioLabels; // 需要画出来的指标虚线label

    // 添加label
    public void putLabel(String key, Label label) {
        if (ratioLabels == null) {
            ratioLabels = new HashMap<>();
        }
        ratioLabels.put(key, label);
    }

    /**
     * 添加刻度线和数值标签
     */
    @Override
    public void onRemove(int startIndex, int dataLength,
                         IndicatorEngine indicator) {
        // The value labels go onto the renderer of the indicator that sent the event. The scale
        // labels also use it for addXScaleLabel, but the methods also call this model's own getRenderer().
        XYMultipleSeriesRenderer seriesRenderer = indicator.getRenderer();
        addValueLabels(seriesRenderer);
        addScaleLabels(startIndex, dataLength, seriesRenderer);
    }

    @Override
    public void onAdd(int startIndex, int dataLength,
                      IndicatorEngine indicator) {
        // On add, the stored ratio labels are put back on this model's renderer through
        // removeLabels, despite its name.
        removeLabels(indicator.getRenderer()); // 移除指标虚线
    }

    /**
     * 十字光标
     */
    @Override
    public void onRange(int index, double x, double y,
                        IndicatorEngine indicator) {

        // The cast truncates toward zero, so x = 12.7 puts the X label at 12. The Y label below
        // uses y unrounded.
        int xValue = (int) x;
        // If index is at or beyond the axis size, the X cursor label is neither cleared nor
        // replaced, so the previous one stays. The Y label is replaced either way.
        if (index < getAxis().size()) {
            AxisPoint xText = getAxis().get(index);
            String text = TimeFormatter.format(xText.getKey());
            getRenderer().clearXCursorLabels();
            Label xLabel = new Label(text);
            xLabel.setLineColor(ChartStyle.borderColor);
            xLabel.setBackgroundColor(ChartStyle.crosshairColor);
            xLabel.setLineWidth(ChartStyle.borderWidth);
            xLabel.setTextColor(ChartStyle.crosshairTextColor);
            xLabel.setTextSize(ChartStyle.textSize);
            xLabel.setPosition(xValue);
            xLabel.setType(Label.Type.cursor);
            xLabel.setDashPattern(ChartStyle.customDashPattern);
            getRenderer().addXCursorLabel(xLabel);
        }
        getRenderer().clearYCursorLabels();
        AppLog.debug("光标还在持续移动=" + xValue + "____" + x + "     " + y);
        String value = DecimalFormats.of(ChartStyle.lineWidth).format(y);
        Label yLabel = new Label(value);
        yLabel.setLineColor(ChartStyle.borderColor);
        yLabel.setBackgroundColor(ChartStyle.crosshairColor);
        yLabel.setLineWidth(ChartStyle.borderWidth);
        yLabel.setTextColor(ChartStyle.crosshairTextColor);
        yLabel.setTextSize(ChartStyle.fontSize);
        yLabel.setPosition(y);
        yLabel.setType(Label.Type.cursor);
        yLabel.setDashPattern(ChartStyle.customDashPattern);
        getRenderer().addYCursorLabel(yLabel);
    }

    @Override
    public void onClear() {
        // Drops both crosshair labels that onRange sets.
        getRenderer().clearYCursorLabels();
        getRenderer().clearXCursorLabels();
    }

    /**
     * 显示9:30、11:30/13:00、15:00的时间刻度
     *
     * @param dataLimit 起始下标
     */
    public void addTimeLabels(int dataLimit) {

        // indexOfKey is negative when the key is absent, which puts the label off the plot. If
        // "930" is at index 5 and dataLimit is 0, the position is 5.
        int posOpen = this.getAxis().indexOfKey("930") - dataLimit;
        int posNoon = this.getAxis().indexOfKey("1130") - dataLimit;
        int posClose = this.getAxis().indexOfKey("1500") - dataLimit;

        Label indexXLabel0 = new Label("9:30");
        indexXLabel0.setLineColor(ChartStyle.subGridColor);
        indexXLabel0.setLineWidth(ChartStyle.subGridWidth);
        indexXLabel0.setTextColor(ChartStyle.textColor);
        indexXLabel0.setTextSize(ChartStyle.textSize);
        indexXLabel0.setPosition(posOpen);
        indexXLabel0.setType(Label.Type.scale);
        indexXLabel0.setShowLine(false);
        indexXLabel0.setDashPattern(ChartStyle.labelDashPattern);

        // The open and close labels call setShowLine(false), but this middle one does not.
        Label indexXLabel1 = new Label("11:30/13:00");
        indexXLabel1.setLineColor(ChartStyle.subGridColor);
        indexXLabel1.setLineWidth(ChartStyle.subGridWidth);
        indexXLabel1.setTextColor(ChartStyle.textColor);
        indexXLabel1.setTextSize(ChartStyle.textSize);
        indexXLabel1.setPosition(posNoon);
        indexXLabel1.setType(Label.Type.scale);
        indexXLabel1.setDashPattern(ChartStyle.labelDashPattern);

        Label indexXLabel2 = new Label("15:00");
        indexXLabel2.setLineColor(ChartStyle.subGridColor);
        indexXLabel2.setShowLine(false);
        indexXLabel2.setLineWidth(ChartStyle.subGridWidth);
        indexXLabel2.setTextColor(ChartStyle.textColor);
        indexXLabel2.setTextSize(ChartStyle.textSize);
        indexXLabel2.setPosition(posClose);
        indexXLabel2.setType(Label.Type.scale);
        indexXLabel2.setDashPattern(ChartStyle.labelDashPattern);

        // The old time labels are cleared once before the three are added, the same order used in addScaleLabels.
        getRenderer().clearXScaleLabels();
        getRenderer().addXScaleLabel(indexXLabel0);
        getRenderer().addXScaleLabel(indexXLabel1);
        getRenderer().addXScaleLabel(indexXLabel2);
    }

    /**
     * The argument is not used; the labels go to this model's own renderer. If no label was ever
     * put, nothing is called. Otherwise every stored label is added as a ratio label in map iteration order.
     */
    public void removeLabels(XYMultipleSeriesRenderer seriesRenderer) {
        if (ratioLabels != null) {
            Iterator iter = ratioLabels.entrySet().iterator();
            // Clearing before the loop keeps repeated calls from adding the same labels twice.
            getRenderer().clearRatioLabels();
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                getRenderer().addRatioLabel((Label) entry.getValue());
            }
        }
    }

    /**
     * Because the map is created here, an unknown key, or a model with no labels yet, gives null
     * rather than a NullPointerException.
     */
    public Label getLabel(String key) {
        if (ratioLabels == null) {
            ratioLabels = new HashMap<>();
        }
        return ratioLabels.get(key);
    }

    public void setLabels(HashMap labels) {
    }

    public HashMap getRatioLabels() {
        // Returns the map itself, which is null until a label is put or looked up.
        return this.ratioLabels;
    }

    public void setTitle2(String title) {
        this.title2 = title;
    }

    public String getTitle2() {
        return title2;
    }

    @Override
    public Object clone() {
        BaseIndicatorModel o = null;
        // If super.clone() throws CloneNotSupportedException, the stack trace is printed and null
        // is returned, so callers must check for null.
        try {
            o = (BaseIndicatorModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
