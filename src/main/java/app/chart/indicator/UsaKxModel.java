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
    public void addBars(String key, double open, double low, double high,
                        double close, double preClose) {
        // Direction comes from close against open, and on a tie from close against preClose. For
        // example, open 10, close 10 and preClose 9.8 give colorUp. When all three are equal the
        // colour is colorEqual.
        Paint.Style style = Paint.Style.FILL;
        int color = colorDefault;
        if (close < open) {
            color = colorDown;
        } else if (close > open) {
            color = colorUp;
        } else {
            color = colorEqual;

            if (close < preClose) {
                color = colorDown;
            } else if (close > preClose) {
                color = colorUp;
            }
        }

        // The centre bar spans low to high and carries close as its value.
        RangeBarPoint mVal = new RangeBarPoint();
        mVal.setName("" + key);
        mVal.setColor(color);
        mVal.setValue(close); // y0
        mVal.setStrokeWidth(ChartStyle.strokeWidth); // 中心线宽度
        mVal.setHigh(high); // y1 最大值
        mVal.setLow(low); // y2 最小值
        mVal.setPaintStyle(style); // 样式
        mVal.setBarWidth(ChartStyle.strokeWidth / 2f); // 柱的宽度
        barSeries.addPoint(key, mVal);

        // The left tick is collapsed to open and the right tick below is collapsed to close.
        // Their value, high and low are identical.
        RangeBarPoint lVal = new RangeBarPoint();
        lVal.setColor(color);
        lVal.setValue(open); // y0 中心值
        lVal.setHigh(open); // y1 值
        lVal.setLow(open); // y2 最低值
        lVal.setStrokeWidth(ChartStyle.strokeWidth); // 宽度
        lVal.setSideLineWidth(ChartStyle.strokeWidth); // 左右线的宽度
        lVal.setAlign(Paint.Align.LEFT); // 位置（左，右）
        leftSeries.addPoint(key, lVal);
        RangeBarPoint rVal = new RangeBarPoint();
        rVal.setColor(color);
        rVal.setValue(close); // y0 中心值
        rVal.setHigh(close); // y1 中心值
        rVal.setLow(close); // y2 中心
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
