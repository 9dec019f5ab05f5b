package app.chart.indicator;

import android.graphics.Paint;

import series.RangeBarPoint;
import series.ChartSeries;
import app.chart.style.ChartStyle;

/**
 * k线指标
 */
public class UsaKxModel extends BaseIndicatorModel {

    public static final String NAME = "USA_KX";

    public static int colorUp = 0, colorEqual = 0, colorDown = 0, colorDefault = 0;

    static {
        colorDefault = ChartStyle.splitLineColor;
        colorUp = ChartStyle.upColor;
        colorEqual = ChartStyle.axisTextColor;
        colorDown = ChartStyle.downColor;
    }

    public ChartSeries barSeries, leftSeries, rightSeries;

    public UsaKxModel() {
        super();
    }

    /**
     * 初始化k图形的4个数据
     */
    public void addBars(String key, double value0, double value1, double value2,
                        double value3, double close) {
        // Direction comes from value3 against value0, and on a tie from value3 against close. For
        // example, value0 10, value3 10 and close 9.8 give colorUp. When all three are equal the
        // colour is colorEqual.
        Paint.Style style = Paint.Style.FILL;
        int color = colorDefault;
        if (value3 < value0) {
            color = colorDown;
        } else if (value3 > value0) {
            color = colorUp;
        } else {
            color = colorEqual;

            if (value3 < close) {
                color = colorDown;
            } else if (value3 > close) {
                color = colorUp;
            }
        }

        // The centre bar spans value1 to value2 and carries value3 as its value.
        RangeBarPoint mVal = new RangeBarPoint();
        mVal.setName("" + key);
        mVal.setColor(color);
        mVal.setValue(value3); // y0
        mVal.setStrokeWidth(ChartStyle.strokeWidth); // 中心线宽度
        mVal.setHigh(value2); // y1 最大值
        mVal.setLow(value1); // y2 最小值
        mVal.setPaintStyle(style); // 样式
        mVal.setBarWidth(ChartStyle.strokeWidth / 2f); // 柱的宽度
        barSeries.addPoint(key, mVal);

        // The left tick is collapsed to value0 and the right tick below is collapsed to value3.
        // Their value, high and low are identical.
        RangeBarPoint lVal = new RangeBarPoint();
        lVal.setColor(color);
        lVal.setValue(value0); // y0 中心值
        lVal.setHigh(value0); // y1 值
        lVal.setLow(value0); // y2 最低值
        lVal.setStrokeWidth(ChartStyle.strokeWidth); // 宽度
        lVal.setSideLineWidth(ChartStyle.strokeWidth); // 左右线的宽度
        lVal.setAlign(Paint.Align.LEFT); // 位置（左，右）
        leftSeries.addPoint(key, lVal);
        RangeBarPoint rVal = new RangeBarPoint();
        rVal.setColor(color);
        rVal.setValue(value3); // y0 中心值
        rVal.setHigh(value3); // y1 中心值
        rVal.setLow(value3); // y2 中心
        rVal.setStrokeWidth(ChartStyle.strokeWidth); // 宽度
        rVal.setSideLineWidth(ChartStyle.strokeWidth); // 左右线的宽度
        rVal.setAlign(Paint.Align.RIGHT); // 位置（左，右）
        rightSeries.addPoint(key, rVal);
    }

    @Override
    public void prepare() {
        setName(NAME);
        setDecimals(0);
        setOrder(-1);
        // Hidden until something makes it visible.
        setVisible(false);
        barSeries = createSeries("rangeBar");
        leftSeries = createSeries("rangeBar");
        rightSeries = createSeries("rangeBar");

        // These series-level width and align settings match what addBars sets on each value.
        barSeries.setBarWidth(ChartStyle.strokeWidth / 2f);
        leftSeries.setAlign(Paint.Align.LEFT);
        rightSeries.setAlign(Paint.Align.RIGHT);
        leftSeries.setSideLineWidth(ChartStyle.strokeWidth);
        rightSeries.setSideLineWidth(ChartStyle.strokeWidth);
    }

}
