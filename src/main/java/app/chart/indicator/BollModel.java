/*
 * Keeps a BOLL overlay of three lines plus a filled band. prepare() must run first to create the
 * four series. addValues then adds one point per key to each of them and stores a text label when
 * ma5 holds a value.
 */
package app.chart.indicator;

import android.graphics.Paint;

import series.DoublePoint;
import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class BollModel extends BaseIndicatorModel {

    public static final String NAME = "BOLL";

    public static int colorLine1 = 0, colorLine2 = 0, colorLine3 = 0; // 画面显示曲线的颜色
    public static float[] dashPattern = null;

    static {
        colorLine1 = ChartStyle.selectedPinkColor;
        colorLine2 = ChartStyle.selectedGoldColor;
        colorLine3 = ChartStyle.selectedBlueColor;
        dashPattern = new float[]{5F, 8F};
    }

    /**
     * Static like the line colours, because prepare() reads it before instance fields are set. It
     * colours only bandSeries.
     */
    public static int bandColor = ChartStyle.splitLineColor; // 填充颜色

    public ChartSeries ma5Series, ma20Series, ma30Series, bandSeries;

    public BollModel() {
        super();
    }

    public void addValues(String key, double ma5, double ma20, double ma30) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(ma5);
        ma5Series.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(ma20);
        ma20Series.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(ma30);
        ma30Series.addPoint(key, cVal);
        // The band point has ma5 as its high and ma20 as its low, so the fill lies between those
        // two lines and ma30 does not bound it. For example, ma5 10.2 and ma20 9.8 fill from 9.8
        // to 10.2.
        DoublePoint dVal = new DoublePoint();
        dVal.setValue(ma5);
        dVal.setHigh(ma5);
        dVal.setLow(ma20);
        dVal.setPaintStyle(Paint.Style.FILL);
        bandSeries.addPoint(key, dVal);
        // A ma5 of Double.MAX_VALUE still adds all four points but stores no text. ma20 and ma30
        // are printed as passed.
        if (ma5 != Double.MAX_VALUE) {
            this.putLabel(key, "(M5:" + ma5 + " M20:" + ma20 + " M30:" + ma30 + ")^" + ChartStyle.markColor);
        }
    }

    @Override
    public void prepare() {
        setName(NAME);
        setMode(1);
        // BaseIndicatorModel.addValueLabels reads this precision through getDecimals() when it
        // builds the scale values.
        setDecimals(3);
        ma5Series = createSeries("line");
        ma20Series = createSeries("line");
        ma30Series = createSeries("line");
        // This series holds the DoublePoint entries from addValues. It is the only series here with
        // fill enabled.
        bandSeries = createSeries("lineDouble");

        ma5Series.setLineWidth(ChartStyle.strokeWidth);
        ma20Series.setLineWidth(ChartStyle.strokeWidth);
        ma30Series.setLineWidth(ChartStyle.strokeWidth);
        bandSeries.setLineWidth(ChartStyle.strokeWidth);
        ma5Series.setColor(colorLine1);
        ma20Series.setColor(colorLine2);
        ma30Series.setColor(colorLine3);
        bandSeries.setColor(bandColor);
        bandSeries.setFillEnabled(true);
        bandSeries.setFillColor(ChartStyle.highlightColor);
    }

}
