/*
 * Two DMA lines. prepare() creates the short and long line series with three decimals. addValues
 * appends one point to each per key and stores a text label.
 */
package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class DmaModel extends BaseIndicatorModel {

    public static final String NAME = "DMA";

    public static int colorLine1 = 0, colorLine2 = 0; // 画面显示曲线的颜色

    static {
        colorLine1 = ChartStyle.dragAxisTextColor;
        colorLine2 = ChartStyle.scrollGoldColor;
    }

    public ChartSeries shortSeries, longSeries;

    public DmaModel() {
        super();
    }

    public void addValues(String key, double valS, double valL) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(valS);
        shortSeries.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(valL);
        longSeries.addPoint(key, cVal);
        // Only valS is checked. When it is Double.MAX_VALUE no text is stored, and a valL of
        // Double.MAX_VALUE is printed as is.
        if (valS != Double.MAX_VALUE) {
            this.putLabel(key, "DMA(W:" + valS + " R:" + valL + ")^" + ChartStyle.markColor);
        }
    }

    @Override
    public void prepare() {
        setName(NAME);
        setDecimals(3);
        shortSeries = createSeries("line");
        longSeries = createSeries("line");
        shortSeries.setColor(colorLine1);
        longSeries.setColor(colorLine2);
        shortSeries.setLineWidth(ChartStyle.strokeWidth);
        longSeries.setLineWidth(ChartStyle.strokeWidth);
    }

}
