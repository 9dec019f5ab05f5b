package app.chart.indicator;

import series.ChartSeries;
import series.LinePoint;
import series.ChartPoint;
import app.chart.style.ChartStyle;

/**
 * A two-line indicator. addValues needs prepare to have run first, since prepare creates both
 * series.
 */
public class AroonModel extends BaseIndicatorModel {

    public static final String NAME = "AROON";

    // 画面显示曲线的颜色
    public static int period1 = 0, period2 = 0;

    static {
        // Despite their names, period1 and period2 are passed to setColor and appended after '^'
        // in the value text. They are static, so setPeriod1 and setPeriod2 affect every instance.
        period1 = ChartStyle.hoverMaColor;
        period2 = ChartStyle.hoverMaColor;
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
        // Points with Double.MAX_VALUE still go into both series. Only the value text is skipped,
        // and only valUp is checked.
        if (valUp != Double.MAX_VALUE) {
            this.putLabel(key, "AROON(" + valUp + "^" + period1 + " |," + valDown + "）" + "^" + period2);
        }
    }

    @Override
    public void prepare() {
        setName(NAME);
        upSeries = createSeries("line");
        downSeries = createSeries("line");
        upSeries.setColor(period1);
        downSeries.setColor(period2);
        upSeries.setLineWidth(ChartStyle.strokeWidth);
        downSeries.setLineWidth(ChartStyle.strokeWidth);
    }

    public int getPeriod1() {
        return period1;
    }

    public int getPeriod2() {
        return period2;
    }

    public void setPeriod1(int period) {
        AroonModel.period1 = period;
    }

    public void setPeriod2(int period) {
        AroonModel.period2 = period;
    }

}
