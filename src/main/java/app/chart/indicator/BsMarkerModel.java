/*
 * Holds scatter markers. prepare() creates one hidden scatter series, and each addMarker call
 * appends a point that carries its own value, data, style and colour.
 */
package app.chart.indicator;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;

import series.ChartSeries;
import app.chart.style.ChartStyle;

public class BsMarkerModel extends BaseIndicatorModel {
    public static final String NAME = "BS";

    public static int colorMarker = 0;

    static {
        colorMarker = ChartStyle.hoverAxisTextColor;
    }

    public ChartSeries markerSeries;

    public BsMarkerModel() {
        super();
    }

    public void addMarker(String key, double value, PointStyle style,
                          String data, int color) {
        // The series style is overwritten on every call, so it ends up as the style of the last
        // marker added, while each point keeps its own.
        markerSeries.setPointStyle(style);
        PointScatter pVal = new PointScatter();
        pVal.setValue(value);
        pVal.setData(data);
        pVal.setStyle(style);
        pVal.setColor(color);
        pVal.setStrokeWidth(ChartStyle.fontSize);
        markerSeries.addPoint(key, pVal);
        setTitle(NAME);
    }

    @Override
    public void prepare() {
        setName(NAME);
        setMode(1);
        setVisible(false);
        markerSeries = createSeries("scatter");
        markerSeries.setColor(colorMarker);
        markerSeries.setLineWidth(ChartStyle.strokeWidth);
        markerSeries.setPointStyle(PointStyle.TEXT);
    }

}
