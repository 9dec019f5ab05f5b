package app.chart.indicator;

import series.ChartSeries;
import series.PointValue;
import series.SeriesValue;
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
        SeriesValue cVal = new PointValue();
        cVal.setValue(valK);
        kSeries.add(key, cVal);
        cVal = new PointValue();
        cVal.setValue(valD);
        dSeries.add(key, cVal);
        cVal = new PointValue();
        cVal.setValue(valJ);
        jSeries.add(key, cVal);
        // Double.MAX_VALUE shows as 0 only in the text. The series above have already received the
        // raw values. The text is written for every key, and each part ends with its own line
        // colour after '^'.
        double k = Double.MAX_VALUE == valK ? 0 : valK;
        double d = Double.MAX_VALUE == valD ? 0 : valD;
        double j = Double.MAX_VALUE == valJ ? 0 : valJ;
        this.putValueText(key, ""
                + "(M5:" + k + "^" + colorK + " |M20:" + d + "^" + colorD + " |M30:" + j + ")^" + colorJ);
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
