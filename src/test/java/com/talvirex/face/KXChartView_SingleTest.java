/*
 * Checks that a single string of JSON rows fed to KXChartView_Single ends up as candle points and
 * "ZS" indicator points, and that the indicator line is actually painted. Sixty rows are built for
 * each key with distinct day keys, and the layout is fixed before data arrives. The parsed models
 * are then read back through the view's panel, and finally the view is drawn into a bitmap.
 */
package com.talvirex.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import indicator.TechnicalIndicatorModel;

/**
 * The small index chart: one panel with hidden candles and the "ZS" indicator, which is filled
 * from the "USEZS" rows by its key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KXChartView_SingleTest {

    @Test
    public void dataDrawsCandlesAndTheZsIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KXChartView_Single view = new KXChartView_Single(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
        StringBuilder kx = new StringBuilder(), zs = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            String sep = i > 0 ? "," : "";
            // Day keys roll into the next month every 28 rows: i = 9 gives 20240310, i = 30 gives
            // 20240403 and i = 59 gives 20240504, so all sixty keys are distinct.
            String day = String.valueOf(20240301 + i % 28 + i / 28 * 100);
            kx.append(sep).append("{\"hqda\":\"").append(day).append("\",\"fbtm\":0,\"jrkp\":\"3000\",\"zgcj\":\"3050\",")
                    .append("\"zdcj\":\"2950\",\"zjcj\":\"").append(3000 + i % 5 * 10).append("\",\"zrsp\":\"3000\",\"cjsl\":\"500\"}");
            // ZS5 is filled only when i % 10 == 9, the first time at day 20240310, and ZS6 only
            // when i % 10 == 5, the first time at 20240306; the mark and signal lookups below
            // depend on these days.
            zs.append(sep).append("{\"ZS1\":\"1|2,7|3,5\",\"ZS2\":\"#FF00FF|指数,#00FFFF|信号,#FFFF00\",\"ZS3\":\"").append(3000 + i % 5 * 10)
                    .append("\",\"ZS4\":\"2990\",\"ZS5\":\"").append(i % 10 == 9 ? "3040" : "")
                    .append("\",\"ZS6\":\"").append(i % 10 == 5 ? "3045" : "").append("\",\"ZS7\":\"ic_wei\"}");
        }
        view.setData("{\"hq.kx2\":[" + kx + "],\"USEZS\":[" + zs + "]}");
        // Idling the main looper lets any work queued on the main thread by setData finish before
        // the models are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(60, view.chartView.getTimeAxis().size());
        // The assertions rely on the panel's child order: the candle model first, the indicator
        // second.
        Model_KX candles = (Model_KX) view.panel.getChildren().get(0);
        TechnicalIndicatorModel index = (TechnicalIndicatorModel) view.panel.getChildren().get(1);
        assertEquals(60, candles.getSeriesList().get(0).getPoints().size());
        assertEquals(60, index.getSeriesList().get(0).getPoints().size());
        // "#FF00FF", the first colour in the ZS2 header, has the same value as Color.MAGENTA.
        assertEquals(Color.MAGENTA, index.getSeriesList().get(0).getColor());
        // The A/B line marks are drawn with the series' own width from the header ("7|3").
        PointScatter mark = (PointScatter) index.getSeriesList().get(1).getPoints().get("20240310");
        assertEquals("B", mark.getData());
        assertEquals(3f, mark.getSize(), 0);
        // Signal rows name their icon, drawn from the plugin's drawables.
        PointScatter signal = (PointScatter) index.getSeriesList().get(2).getPoints().get("20240306");
        assertEquals(PointScatter.Direction.UP, signal.getDirection());
        assertEquals(24, ((Bitmap) signal.getData()).getWidth());

        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int magenta = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 600; x++) {
                if (bitmap.getPixel(x, y) == Color.MAGENTA) {
                    magenta++;
                }
            }
        }
        // More than 300 magenta pixels on a 600-pixel-wide view means the index line runs across
        // the plot, not just a few dots.
        assertTrue(magenta > 300);
    }
}
