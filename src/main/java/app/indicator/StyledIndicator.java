/*
 * Supplies the shared update loop and chart-wide layout defaults: update clears the series,
 * refills the visible slots, then builds the chart.
 */
package app.indicator;

import android.graphics.Paint;

import app.chart.style.ChartStyle;

public abstract class StyledIndicator extends BaseIndicator {

    @Override
    public void update() {
        clearSeries();
        // With the X minimum of -0.5 set below, slot i is centered on x = i; count 5 spans -0.5 to
        // 4.5.
        renderer.setXAxisMax(count - 0.5);

        //按照count填充序列
        for (int i = 0; i < count; i++) {
            // Stops at the end of the data: startIndex 95, count 10 and limit 100 fill slots 0 to
            // 4.
            if (startIndex + i < limit) {
                fillSeries(i);
            }
        }
        buildChart();
    }

    @Override
    public void applyDefaults() {
        super.applyDefaults();
        renderer.setMargins(new int[]{20, 1, 1, 1});
        renderer.setXAxisMin(-0.5); //X轴起点

        renderer.setYAxisMin(0);//Y轴起点

        renderer.setXLabels(0);

        renderer.setLabelFormat("#.00");//保留2位小数

        renderer.setXLabelsAlign(Paint.Align.LEFT);//左轴对齐

        renderer.setXLabelsAlign(Paint.Align.CENTER);//中间轴对齐


        renderer.setShowXMarkers(true);


        renderer.setShowLegend(true);


        renderer.setAntialiasing(true);


        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);//右轴对齐
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);//左轴对齐


        renderer.setYLabelsOffset(ChartStyle.tickLength);


        renderer.setXLabelsPadding(ChartStyle.labelPadding);
    }

}
