/*
 * Volume bars for an intraday chart. prepare() creates one range-bar series, and addBar adds a bar
 * from 0 to the volume per key and stores a coloured text label. The crosshair and remove
 * callbacks of BaseIndicatorModel are replaced here. The crosshair shows only an X time label, and
 * on remove the three fixed time labels from addTimeLabels are drawn instead of scale labels.
 */
package app.chart.indicator;

import com.talvirex.sdk.view.chart.core.model.Label;

import formatter.ValueFormatter;
import app.indicator.IndicatorEngine;
import series.RangeBarPoint;
import series.ChartSeries;
import app.chart.style.ChartStyle;
import formatting.TimeFormatter;

/**
 * 成交量
 */
public class FsCjlModel extends BaseIndicatorModel {

    public static final String NAME = "FS_CJL";

    public static int colorUp = 0, colorEqual = 0, colorDown = 0;
    public static int colorDefault;

    static {
        colorDefault = ChartStyle.maColor3;
        colorUp = ChartStyle.upColor;
        colorEqual = ChartStyle.axisTextColor;
        colorDown = ChartStyle.downColor;
    }

    public ChartSeries barSeries;

    public Label cursorLabel = null; // 十字光标的x轴标签

    public FsCjlModel() {
        super();
    }

    /**
     * @param value 成交量
     * @param open  开
     * @param close 收
     */
    public void addBar(String key, double value, double open, double close) {

        RangeBarPoint gVal = new RangeBarPoint();
        gVal.setValue(value);
        // Open above close gives colorUp, open below close gives colorDown, and equal prices give
        // colorEqual. For example, open 10.5 with close 10.2 is drawn in colorUp.
        int color = colorEqual;
        if (open > close) {
            color = colorUp;
        } else if (open < close) {
            color = colorDown;
        }
        gVal.setColor(color);
        gVal.setStrokeWidth(ChartStyle.strokeWidth);
        gVal.setHigh(value);
        gVal.setLow(0);
        barSeries.addPoint(key, gVal);
        // Double.MAX_VALUE shows as "0" in the text, while the bar itself keeps the raw value.
        String valueStr = "0";
        if (value != Double.MAX_VALUE) {
            valueStr = ValueFormatter.abbreviate(value);
        }
        // The label text carries the bar's own colour after '^'.
        this.putLabel(key, "成交量:" + valueStr + "^" + color);
    }

    @Override
    public void prepare() {
        setName(NAME);
        setDecimals(2);
        barSeries = createSeries("rangeBar");
        barSeries.setColor(colorDefault);
        barSeries.setLineWidth(ChartStyle.strokeWidth);
    }

    @Override
    public void onRange(int index, double x, double y, IndicatorEngine indicator) {
        if (index < getAxis().size()) {
            String xTitle = TimeFormatter.format(getAxis().get(index).getKey());
            // One Label is made on first use and reused for every later move. Each call rewrites
            // its style, text and position.
            if (cursorLabel == null) {
                cursorLabel = new Label(xTitle);
            }
            cursorLabel.setLineColor(ChartStyle.borderColor);
            cursorLabel.setBackgroundColor(ChartStyle.crosshairColor);
            cursorLabel.setLineWidth(ChartStyle.borderWidth);
            cursorLabel.setTextColor(ChartStyle.crosshairTextColor);
            cursorLabel.setTextSize(ChartStyle.textSize);
            cursorLabel.setType(Label.Type.cursor);
            cursorLabel.setText(xTitle);
            // The position is x as passed, not truncated as in the base onRange, and no Y cursor
            // label is set.
            cursorLabel.setPosition(x);
            getRenderer().clearXCursorLabels();
            getRenderer().addXCursorLabel(cursorLabel);
        }
    }

    @Override
    public void onRemove(int startIndex, int dataLength,
                         IndicatorEngine indicator) {
        addTimeLabels(startIndex);
    }

}
