/*
 * Builds FSChartView from LAYOUT at 1080x1600 and checks the minute axis and the panels and models
 * built from it. It also checks what setData, setDataOverlay, parseConfig, reloadLayout and touch
 * sequences do to them. data covers only the morning session, so each series gets 121 points while
 * the axis keeps all 242 minutes. Drawn output is checked by counting pixels close to a ChartStyle
 * colour inside a panel's area, so the tests depend on real drawing, not only on model state.
 * cursors and downTime are shared between the touch helper and the gesture test.
 */
package com.talvirex.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_FS_overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.FsCjlModel;
import app.flutter.chart.ChartListener;
import app.chart.style.ChartStyle;
import app.chart.ui.StockChartOverlay;

/**
 * The time-share chart built from a layout JSON: a price panel with an overlay and a volume
 * panel over the fixed minute axis, drawn from the minute data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FSChartViewTest {

    /**
     * The price entry carries the DJ overlay, and CJL is shown, but MACD has isShow false, so only
     * two panels are built.
     */
    static final String LAYOUT = "{\"fsChart\":[{\"name\":\"分时\",\"Overlay\":[{\"alias\":\"DJ\",\"name\":\"上证\",\"isShow\":true}]},"
            + "{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true},{\"alias\":\"MACD\",\"name\":\"MACD\",\"isShow\":false}]}";

    FSChartView view;

    /** The morning session, 9:30 to 11:30, with the overlay's prices beside. */
    static String data() {
        // fs2 rows hold a time, price, average and volume; dj rows hold a time and price for the
        // overlay.
        StringBuilder fs2 = new StringBuilder(), dj = new StringBuilder();
        int n = 0;
        // m runs from 570 to 690 inclusive, 121 minutes, while n counts them from 0.
        for (int m = 9 * 60 + 30; m <= 11 * 60 + 30; m++, n++) {
            // Minutes become HHMM without a leading zero: 570 gives 9*100+30 = "930", and 690
            // gives "1130".
            String t = String.valueOf(m / 60 * 100 + m % 60);
            if (n > 0) {
                fs2.append(',');
                dj.append(',');
            }
            // The price steps from 10.0 to 10.9 and wraps every ten minutes, the average is fixed
            // at 10.2, and the volume rises by 10 a minute from 1000.
            fs2.append("{\"fbtm\":\"").append(t).append("\",\"zjcj\":\"").append(10 + (n % 10) / 10.0)
                    .append("\",\"cjjj\":\"10.2\",\"cjsl\":\"").append(1000 + n * 10).append("\"}");
            dj.append("{\"fbtm\":\"").append(t).append("\",\"zjcj\":\"").append(10.1 + (n % 5) / 10.0).append("\"}");
        }
        // The base row comes first, followed by the minute rows and the overlay rows under their
        // own keys.
        return "{\"hq.fsbase\":[{\"zrsp\":\"10.3\",\"jrkp\":\"10.0\",\"lszg\":\"11\",\"lszd\":\"9.6\"}],\"hq.fs2\":[" + fs2
                + "],\"hq.fs2_dj\":[" + dj + "]}";
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FSChartView(activity, LAYOUT);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels in the rect whose colour is within a few steps of the given one. */
    static int count(Bitmap bitmap, Rect rect, int color) {
        int n = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int c = bitmap.getPixel(x, y);
                // Every channel, alpha included, must lie within 3 of the target, which tolerates
                // small antialiasing shifts.
                if (Math.abs(Color.alpha(c) - Color.alpha(color)) < 4 && Math.abs(Color.red(c) - Color.red(color)) < 4
                        && Math.abs(Color.green(c) - Color.green(color)) < 4 && Math.abs(Color.blue(c) - Color.blue(color)) < 4) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void layoutAndDataDrawPriceOverlayAndVolumeOnTheMinuteAxis() {
        assertEquals(242, view.chartView.getTimeAxis().size());
        // Keys are HHMM without a leading zero; 1301 sits at index 122 because the morning session
        // has 122 minutes from 929.
        assertEquals("929", view.chartView.getTimeAxis().valueAt(0).getKey());
        assertEquals("1301", view.chartView.getTimeAxis().valueAt(122).getKey());
        assertEquals("1500", view.chartView.getTimeAxis().valueAt(241).getKey());
        StockChartOverlay main = view.chartView.getChartPanels().get(0);
        StockChartOverlay volume = view.chartView.getChartPanels().get(1);
        assertEquals(2, view.chartView.getChartPanels().size());
        assertTrue(main.getChildren().get(0) instanceof Model_FS);
        assertTrue(main.getChildren().get(1) instanceof Model_FS_overlay);
        assertTrue(volume.getChildren().get(0) instanceof FsCjlModel);
        // The price panel takes rows 0 to 1066 and the volume panel the rest down to 1600, with no
        // gap between them.
        assertEquals(new Rect(0, 0, 1080, 1066), main.getArea());
        assertEquals(new Rect(0, 1066, 1080, 1600), volume.getArea());

        Bitmap empty = draw();
        // Before any data neither colour appears, so the counts taken later come only from drawing
        // the data.
        assertEquals(0, count(empty, volume.getArea(), ChartStyle.upColor));
        assertEquals(0, count(empty, main.getArea(), ChartStyle.highlightColor));

        view.setData(data());
        shadowOf(Looper.getMainLooper()).idle();
        // 121 points, one per morning minute in data, even though the axis has 242 entries.
        assertEquals(121, view.fsModel.getPrimarySeries().getPoints().size());
        assertEquals(121, ((Model_FS_overlay) main.getChildren().get(1)).getSeriesList().get(0).getPoints().size());
        Bitmap drawn = draw();
        // Volume bars appear in upColor, and the price panel shows highlightColor but no upColor.
        assertTrue(count(drawn, volume.getArea(), ChartStyle.upColor) > 1000);
        assertEquals(0, count(drawn, main.getArea(), ChartStyle.upColor));
        assertTrue(count(drawn, main.getArea(), ChartStyle.highlightColor) > 1000);
    }

    @Test
    public void overlayDataFillsTheOverlayAndAMalformedLayoutIsIgnored() {
        // setDataOverlay alone fills the overlay series with the same 121 minutes.
        view.setDataOverlay(data());
        shadowOf(Looper.getMainLooper()).idle();
        StockChartOverlay main = view.chartView.getChartPanels().get(0);
        assertEquals(121, ((Model_FS_overlay) main.getChildren().get(1)).getSeriesList().get(0).getPoints().size());

        // A truncated layout is ignored, and the existing two panels stay.
        view.parseConfig("{\"fsChart\":");
        assertEquals(2, view.chartView.getChartPanels().size());
    }

    final List<String> cursors = new ArrayList<>();
    /**
     * Shared start time for touch events; a test advances it after a gesture so the next press
     * begins a new sequence.
     */
    long downTime = SystemClock.uptimeMillis();

    void touch(int action, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapAndCursorMovesReachTheListener() {
        view.setOnFlutterListener(new ChartListener() {
            public void onSelect(String data) {
            }

            public void onCursor(String data) {
                cursors.add(data);
            }

            public void onRemove(String data) {
            }

            public void onLoadMore(String data) {
            }
        });
        view.setData(data());
        shadowOf(Looper.getMainLooper()).idle();
        draw();
        // Two taps 150 ms apart at one point form a double tap, which shows the cursor and reports
        // an empty dateTime with isShow true.
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        touch(MotionEvent.ACTION_UP, 50, 500, 500);
        touch(MotionEvent.ACTION_DOWN, 150, 500, 500);
        touch(MotionEvent.ACTION_UP, 200, 500, 500);
        downTime += 1000;
        assertTrue(view.chartView.getEnoChartView().isCursorVisible());
        assertTrue(cursors.contains("{\"dateTime\":\"\",\"isShow\":true}"));

        cursors.clear();
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        // Moving from x 500 to 300 with the cursor shown reports the minute under the new position
        // as a 3- or 4-digit HHMM key.
        touch(MotionEvent.ACTION_MOVE, 100, 300, 500);
        String last = cursors.get(cursors.size() - 1);
        assertTrue(last, last.matches("\\{\"dateTime\":\"\\d{3,4}\",\"isShow\":true}"));
    }

    @Test
    public void reloadLayoutRebuildsAndRefillsPanels() {
        view.setData(data());
        shadowOf(Looper.getMainLooper()).idle();
        // The new layout has no overlay; the data already set is refilled into the rebuilt panels,
        // so panel 0 has one child with 121 points.
        view.reloadLayout("{\"fsChart\":[{\"name\":\"分时\"},{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.chartView.getChartPanels().size());
        StockChartOverlay main = view.chartView.getChartPanels().get(0);
        assertEquals(1, main.getChildren().size());
        assertEquals(121, ((Model_FS) main.getChildren().get(0)).getPrimarySeries().getPoints().size());
        assertEquals(121, view.chartView.getChartPanels().get(1).getChildren().get(0).getSeriesList().get(0).getPoints().size());
        assertTrue(count(draw(), view.chartView.getChartPanels().get(1).getArea(), ChartStyle.upColor) > 1000);
    }
}
