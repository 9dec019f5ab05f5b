/*
 * Keeps the two lines of an AROON indicator. prepare() must run first, because it creates the up
 * and down line series that addValues uses. addValues then adds one point per key to each series
 * and stores a text label under that key.
 */
package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

public class AroonModel extends BaseIndicatorModel {

    public static final String NAME = "AROON";

    // 画面显示曲线的颜色
    public static int colorUp = 0, colorDown = 0;

    static {
        // The line colours, also appended after '^' in the value text. They are static, so
        // setColorUp and setColorDown affect every instance.
        colorUp = ChartStyle.hoverMaColor;
        colorDown = ChartStyle.hoverMaColor;
    }

    public ChartSeries upSeries;
    public ChartSeries downSeries;

    public AroonModel() {
        super();
    }

    public void addValues(String key, double valUp, double valDown) {
        ChartPoint cVal = new LinePoint();
        cVal.setValue(valUp);
        upSeries.addPoint(key, cVal);
        cVal = new LinePoint();
        cVal.setValue(valDown);
        downSeries.addPoint(key, cVal);
        // A valUp of Double.MAX_VALUE still adds both points but stores no text for the key.
        // valDown is not checked, so it can appear in the text as is.
        if (valUp != Double.MAX_VALUE) {
            this.putLabel(key, "AROON(" + valUp + "^" + colorUp + " |," + valDown + "）" + "^" + colorDown);
        }
    }

    @Override
    public void prepare() {
        setName(NAME);
        upSeries = createSeries("line");
        downSeries = createSeries("line");
        // The static colours are copied here as int values, so a later setColorUp or setColorDown
        // does not change the colour already set on these series.
        upSeries.setColor(colorUp);
        downSeries.setColor(colorDown);
        upSeries.setLineWidth(ChartStyle.strokeWidth);
        downSeries.setLineWidth(ChartStyle.strokeWidth);
    }

    public int getColorUp() {
        return colorUp;
    }

    public int getColorDown() {
        return colorDown;
    }

    public void setColorUp(int color) {
        AroonModel.colorUp = color;
    }

    public void setColorDown(int color) {
        AroonModel.colorDown = color;
    }

}
