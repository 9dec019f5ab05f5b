/*
 * K, D and J lines of a KDJ indicator. prepare() creates three line series coloured from the
 * static colours and sets three decimals. addValues appends one point to each series per key and
 * stores a label in which each value is followed by its own colour.
 */
package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class KdjModel extends BaseIndicatorModel {

    public static final String NAME = "KDJ";

    public static int colorK = 0, colorD = 0, colorJ = 0; // 画面显示曲线的颜色

    static {
        colorK = ChartStyle.selectedPinkColor;
        colorD = ChartStyle.selectedGoldColor;
        colorJ = ChartStyle.selectedBlueColor;
    }

    public ChartSeries kSeries, dSeries, jSeries;

    public KdjModel() {
        super();
    }

    public void addValues(String key, double valK, double valD, double valJ) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(valK);
        kSeries.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(valD);
        dSeries.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(valJ);
        jSeries.addPoint(key, cVal);
        // The series keep Double.MAX_VALUE as passed, but the text shows it as 0, so a valJ of
        // Double.MAX_VALUE reads "J:0.0".
        double k = Double.MAX_VALUE == valK ? 0 : valK;
        double d = Double.MAX_VALUE == valD ? 0 : valD;
        double j = Double.MAX_VALUE == valJ ? 0 : valJ;
        this.putLabel(key, ""
                + "(K:" + k + "^" + colorK + " |D:" + d + "^" + colorD + " |J:" + j + ")^" + colorJ);
    }

    @Override
    public void prepare() {
        setName(NAME);
        kSeries = createSeries("line");
        dSeries = createSeries("line");
        jSeries = createSeries("line");
        kSeries.setColor(colorK);
        dSeries.setColor(colorD);
        jSeries.setColor(colorJ);

        kSeries.setLineWidth(ChartStyle.strokeWidth);
        dSeries.setLineWidth(ChartStyle.strokeWidth);
        jSeries.setLineWidth(ChartStyle.strokeWidth);
        setDecimals(3);
    }

}
