package app.indicator;

import android.graphics.Paint;

import app.chart.style.ChartStyle;

/**
 * Shared axis layout for indicators that fill one slot per visible index.
 */
public abstract class StyledIndicator extends BaseIndicator {

    @Override
    public void update() {
        clearSeries();
        // Pairs with the -0.5 start set in applyDefaults. With count 20 this gives 19.5, so
        // indices 0 to 19 each sit centred in a unit slot.
        renderer.V2(count - 0.5);

        startIndex = startIndex;
        //按照count填充序列
        for (int i = 0; i < count; i++) {
            if (startIndex + i < limit) {
                fillSeries(i);
            }
        }
        buildChart();
    }

    @Override
    public void applyDefaults() {
        // super runs first, so the alignments set below replace the base ones.
        super.applyDefaults();
        renderer.o0(new int[]{20, 1, 1, 1});
        renderer.X2(-0.5); //X轴起点

        renderer.a3(0);//Y轴起点

        renderer.k0(0);

        renderer.g0("#.00");//保留2位小数

        renderer.b3(Paint.Align.LEFT);//左轴对齐

        renderer.b3(Paint.Align.CENTER);//中间轴对齐


        renderer.z0(true);


        renderer.w0(true);


        renderer.u0(true);


        renderer.f3(Paint.Align.RIGHT, 0);//右轴对齐
        renderer.n3(Paint.Align.LEFT, 0);//左轴对齐


        renderer.w3(ChartStyle.tickLength);


        renderer.v3(ChartStyle.labelPadding);
    }

}
