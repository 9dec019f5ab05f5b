/*
 * One line series for CCI values, created in prepare() and fed one point and one text label per
 * key by addValue.
 */
package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class CciModel extends BaseIndicatorModel {
    public static final String NAME = "CCI";

    public static int colorLine = 0;

    static {
        colorLine = ChartStyle.hoverAxisTextColor;
    }

    public ChartSeries cciSeries;

    public CciModel() {
        super();
    }

    public void addValue(String key, double value) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(value);
        cciSeries.addPoint(key, cVal);
        // There is no Double.MAX_VALUE check here, so text is stored for every value and shows the
        // raw number.
        this.putLabel(key, "CCI:" + value + "^" + ChartStyle.markColor);
    }

    @Override
    public void prepare() {
        setName(NAME);
        cciSeries = createSeries("line");
        cciSeries.setColor(colorLine);
        cciSeries.setLineWidth(ChartStyle.strokeWidth);
    }
}
