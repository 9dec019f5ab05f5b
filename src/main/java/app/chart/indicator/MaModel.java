/*
 * Three moving-average lines. prepare() creates their line series in mode 1 with the static
 * colours. addValues appends one point per key to each series and stores a label with each value
 * followed by its colour.
 */
package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class MaModel extends BaseIndicatorModel {

    public static final String NAME = "MA";

    public static int colorMa5 = 0, colorMa20 = 0, colorMa30 = 0; // 画面显示曲线的颜色

    static {
        colorMa5 = ChartStyle.pinkColor;
        colorMa20 = ChartStyle.goldColor;
        colorMa30 = ChartStyle.blueColor;
    }

    public ChartSeries ma5Series, ma20Series, ma30Series;

    public MaModel() {
        super();
    }

    public void addValues(String key, double ma5, double ma20, double ma30) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(ma5);
        // Only the M5 point carries a colour of its own. The other two rely on their series
        // colour.
        cVal.setColor(colorMa5);
        ma5Series.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(ma20);
        ma20Series.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(ma30);
        ma30Series.addPoint(key, cVal);
        // These reassignments come after the points are added, so the series keep Double.MAX_VALUE
        // while the text shows 0.0, as in "M5:0.0".
        ma5 = ma5 == Double.MAX_VALUE ? 0 : ma5;
        ma20 = ma20 == Double.MAX_VALUE ? 0 : ma20;
        ma30 = ma30 == Double.MAX_VALUE ? 0 : ma30;
        this.putLabel(key, "(M5:" + ma5 + "^" + colorMa5 + " |M20:" + ma20 + "^" + colorMa20 + " |M30:" + ma30 + ")^" + colorMa30);
    }

    @Override
    public void prepare() {
        setName(NAME);
        setMode(1);
        ma5Series = createSeries("line");
        ma20Series = createSeries("line");
        ma30Series = createSeries("line");
        ma5Series.setColor(colorMa5);
        ma20Series.setColor(colorMa20);
        ma30Series.setColor(colorMa30);
        ma5Series.setLineWidth(ChartStyle.strokeWidth);
        ma20Series.setLineWidth(ChartStyle.strokeWidth);
        ma30Series.setLineWidth(ChartStyle.strokeWidth);
    }

}
