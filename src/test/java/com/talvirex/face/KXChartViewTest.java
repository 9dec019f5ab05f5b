/*
 * Builds KXChartView from a layout JSON, feeds it 100 days of K-line JSON in setUp, and checks the
 * models, the drawing and the interaction. The layout gives three panels holding candles with MA
 * and DJ overlay, volume, and MACD. Swiping back to the first bar asks the listener for older
 * bars, which are then put before the current ones. Taps and cursor moves reach the listener
 * recorded in events, and ChartViewUtil's edit mode resizes and reorders panels. touch and gesture
 * share downTime so each gesture starts a fresh event sequence.
 */
package com.talvirex.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.chart.common.view.ChartViewUtil;
import com.talvirex.sdk.view.chart.eno.model.KXOverlay;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.CjlBarModel;
import app.chart.ui.StockChartOverlay;
import app.flutter.chart.ChartListener;
import indicator.TechnicalIndicatorModel;
import series.ChartSeries;

/**
 * The candlestick chart built from a layout JSON and fed K-line JSON: candles with a superposed
 * MA and an overlay, volume and MACD panels; older bars on demand; cursor and label taps to the
 * Flutter listener; the panel edit mode of its ChartViewUtil.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KXChartViewTest {

    /**
     * The K-line entry carries an MA superposition and a DJ overlay, which become the second and
     * third children of panel 0; CJL and MACD each get a panel of their own.
     */
    static final String CHARTS = "\"kxChart\":["
            + "{\"name\":\"K线\",\"superposition\":[{\"alias\":\"MA\",\"name\":\"均线\",\"isShow\":true,\"p\":\"0\"}],"
            + "\"Overlay\":[{\"alias\":\"DJ\",\"name\":\"上证\",\"isShow\":true}]},"
            + "{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true,\"p\":\"1\"},"
            + "{\"alias\":\"MACD\",\"name\":\"MACD\",\"isShow\":true,\"p\":\"2\"}]}";
    /**
     * With isHorizontal false all three panels are built; the horizontal layout test shows that
     * true leaves two.
     */
    static final String LAYOUT = "{\"kxInit\":{\"isHorizontal\":false}," + CHARTS;

    KXChartView view;
    final List<String> events = new ArrayList<>();
    long downTime = SystemClock.uptimeMillis();

    /**
     * Months are treated as 28 days, so keys rise strictly with i: 0 gives 20240101, 28 gives
     * 20240201, and 199 gives 20240804.
     */
    static String day(int i) {
        return String.valueOf(20240000 + (i / 28 + 1) * 100 + i % 28 + 1);
    }

    /** count days from the first, each with candle, overlay candle, MA and MACD rows. */
    static String data(int first, int count) {
        StringBuilder kx = new StringBuilder(), dj = new StringBuilder(), ma = new StringBuilder(), macd = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            String sep = i > first ? "," : "";
            // Open cycles through 10 to 16 and close through 11 to 15; high is one above the
            // larger of the two and low one below the smaller.
            double o = 10 + i % 7, c = 11 + (i * 3) % 5;
            String bar = "{\"hqda\":\"" + day(i) + "\",\"fbtm\":0,\"jrkp\":\"" + o + "\",\"zgcj\":\"" + (Math.max(o, c) + 1)
                    + "\",\"zdcj\":\"" + (Math.min(o, c) - 1) + "\",\"zjcj\":\"" + c + "\",\"zrsp\":\"10\",\"cjsl\":\"" + (100000 + i * 1000) + "\"}";
            kx.append(sep).append(bar);
            // The overlay bar is the same bar with a different previous close.
            dj.append(sep).append(bar.replace("\"zrsp\":\"10\"", "\"zrsp\":\"11\""));
            // MA2 gives colour and name pairs for two lines, MA3 and MA4 their values; for i = 199
            // the values are 10+1 = 11 and 11+1 = 12, which the label assertion below expects.
            ma.append(sep).append("{\"MA1\":\"1|2,1|2\",\"MA2\":\"#FF0000|MA5,#0000FF|MA10\",\"MA3\":\"").append(10 + i % 3)
                    .append("\",\"MA4\":\"").append(11 + i % 2).append("\"}");
            // MACD has three value columns, the first running from -4 to 4 so that it crosses
            // zero.
            macd.append(sep).append("{\"MACD1\":\"3|2,1|1,1|1\",\"MACD2\":\"#FF0000|MACD,#00FF00|DIF,#0000FF|DEA\",\"MACD3\":\"")
                    .append((i % 9) - 4).append("\",\"MACD4\":\"").append(i % 3).append("\",\"MACD5\":\"").append(i % 4 - 1).append("\"}");
        }
        return "{\"hq.kx2\":[" + kx + "],\"hq.kx2_dj\":[" + dj + "],\"hq.kxbase_dj\":[{\"name\":\"上证\"}],\"USEMA\":[" + ma
                + "],\"USEMACD\":[" + macd + "]}";
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new KXChartView(activity, LAYOUT);
        view.setOnFlutterListener(new ChartListener() {
            public void onSelect(String data) {
                events.add("select " + data);
            }

            public void onCursor(String data) {
                events.add("cursor " + data);
            }

            public void onRemove(String data) {
                events.add("remove " + data);
            }

            public void onLoadMore(String data) {
                events.add("loadMore " + data);
            }
        });
        layout(1080, 1600);
        // Days 100 to 199, so day(100) is the first bar and the one loadMore reports.
        view.setData(data(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void layout(int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Unlike FSChartViewTest, only exact colour matches count, so only pure-colour pixels from the
     * data's lines are found.
     */
    static int count(Bitmap bitmap, Rect rect, int color) {
        int n = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    void touch(View target, int action, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down, two moves and up at 100 ms steps; downTime then moves 2 s on, so the next gesture is
     * not read as part of this one.
     */
    void gesture(View target, float fromX, float fromY, float toX, float toY) {
        touch(target, MotionEvent.ACTION_DOWN, 0, fromX, fromY);
        touch(target, MotionEvent.ACTION_MOVE, 100, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(target, MotionEvent.ACTION_MOVE, 200, toX, toY);
        touch(target, MotionEvent.ACTION_UP, 300, toX, toY);
        downTime += 2000;
    }

    StockChartOverlay panel(int i) {
        return view.chartView.getChartPanels().get(i);
    }

    @Test
    public void dataFillsCandlesVolumeIndicatorsAndOverlay() {
        assertEquals(3, view.chartView.getChartPanels().size());
        assertEquals(100, view.chartView.getTimeAxis().size());
        Model_KX candles = (Model_KX) panel(0).getChildren().get(0);
        TechnicalIndicatorModel ma = (TechnicalIndicatorModel) panel(0).getChildren().get(1);
        KXOverlay overlay = (KXOverlay) panel(0).getChildren().get(2);
        CjlBarModel volume = (CjlBarModel) panel(1).getChildren().get(0);
        TechnicalIndicatorModel macd = (TechnicalIndicatorModel) panel(2).getChildren().get(0);
        assertEquals(100, candles.getSeriesList().get(0).getPoints().size());
        assertEquals("上证", overlay.getIndicatorName());
        assertEquals(100, overlay.getSeriesList().get(0).getPoints().size());
        assertEquals(100, volume.getSeriesList().get(0).getPoints().size());
        assertEquals("均线", ma.getIndicatorName());
        assertEquals(2, ma.getSeriesList().size());
        List<String> types = new ArrayList<>();
        for (ChartSeries series : macd.getSeriesList()) {
            types.add(series.getType());
            assertEquals(100, series.getPoints().size());
        }
        assertEquals(List.of("rangeBar", "line", "line"), types);
        // For day 199 the label joins each line's name, value and colour: MA5 11.0 in red and MA10
        // 12.0 in blue.
        assertEquals("MA5:11.0^" + Color.RED + "|MA10:12.0^" + Color.BLUE, ma.getLabels().get(day(199)));

        Bitmap bitmap = draw();
        // MA lines draw red and blue in panel 0, MACD's DIF line draws green in panel 2, and the
        // volume panel has no pure red.
        assertTrue(count(bitmap, panel(0).getArea(), Color.RED) > 300);
        assertTrue(count(bitmap, panel(0).getArea(), Color.BLUE) > 300);
        assertTrue(count(bitmap, panel(2).getArea(), Color.GREEN) > 20);
        assertEquals(0, count(bitmap, panel(1).getArea(), Color.RED));
    }

    @Test
    public void malformedLayoutBuildsAViewWithoutPanels() {
        // A truncated layout gives a view with no panels instead of throwing.
        KXChartView broken = new KXChartView(view.getContext(), "{\"kxInit\":");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, broken.chartView.getChartPanels().size());
    }

    @Test
    public void horizontalLayoutKeepsTwoPanelsAndRefills() {
        view.reloadLayout("{\"kxInit\":{\"isHorizontal\":true}," + CHARTS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.chartView.getChartPanels().size());
        assertEquals(ChartViewUtil.LayoutMode.MODE_A, view.chartView.getChartUtil().getLayoutMode());
        assertEquals(100, view.chartView.getMaxCount());
        // The horizontal layout keeps the 1066-row first panel seen in the time-share chart at
        // this size.
        assertEquals(new Rect(0, 0, 1080, 1066), panel(0).getArea());
        assertEquals(100, panel(1).getChildren().get(0).getSeriesList().get(0).getPoints().size());
        assertTrue(count(draw(), panel(0).getArea(), Color.RED) > 300);
    }

    @Test
    public void reachingTheFirstBarAsksForMoreAndOlderBarsArePutBefore() {
        draw();
        for (int i = 0; i < 4; i++) {
            // Four swipes from x 100 to 1000 scroll back to position 0; reaching it reports
            // loadMore once, with the first day's key.
            gesture(view, 100, 1200, 1000, 1200);
        }
        assertEquals(0, view.chartView.getEnoKxView().getPosition());
        assertEquals(List.of("loadMore {\"dateTime\":\"" + day(100) + "\",\"isShow\":true}"), events);

        // The 100 older days are put before the loaded ones, so the 200 axis keys end up in day
        // order.
        view.setLoadMoreData(data(0, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, view.chartView.getTimeAxis().size());
        for (int i = 0; i < 200; i++) {
            assertEquals(day(i), view.chartView.getTimeAxis().valueAt(i).getKey());
        }
        // MACD's second series is refilled to all 200 bars as well.
        assertEquals(200, panel(2).getChildren().get(0).getSeriesList().get(1).getPoints().size());
        // Once any fling has run out, the bar that was first in view before the load is first again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        draw();
        // The first bar drawn is day(100), the one that was first in view before the load, and the
        // position agrees with it.
        int first = panel(0).getChildren().get(0).getStartIndex();
        assertEquals(first, view.chartView.getEnoKxView().getPosition());
        assertEquals(day(100), view.chartView.getTimeAxis().valueAt(first).getKey());
    }

    @Test
    public void cursorAndLabelTapReachTheListener() {
        draw();
        // The double tap shows the cursor; unlike the time-share chart, this view reports isShow
        // false.
        touch(view, MotionEvent.ACTION_DOWN, 0, 500, 1200);
        touch(view, MotionEvent.ACTION_UP, 50, 500, 1200);
        touch(view, MotionEvent.ACTION_DOWN, 150, 500, 1200);
        touch(view, MotionEvent.ACTION_UP, 200, 500, 1200);
        downTime += 1000;
        assertTrue(view.chartView.getEnoKxView().isCursorVisible());
        assertTrue(events.contains("cursor {\"dateTime\":\"\",\"isShow\":false}"));

        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 0, 500, 1200);
        // Moving right by 200 px reports a later day than the view's current position.
        touch(view, MotionEvent.ACTION_MOVE, 100, 700, 1200);
        String last = events.get(events.size() - 1);
        assertTrue(last, last.matches("cursor \\{\"dateTime\":\"2024\\d{4}\",\"isShow\":false}"));
        // The prefix cursor {"dateTime":" is 20 characters long, so characters 20 to 28 are the
        // 8-digit day key.
        int index = view.chartView.getTimeAxis().indexOfKey(last.substring(20, 28));
        assertTrue(index > view.chartView.getEnoKxView().getPosition());
        touch(view, MotionEvent.ACTION_UP, 200, 700, 1200);
        downTime += 1000;

        events.clear();
        // Tapping the centre of the MACD panel's left label selects panel number 2.
        RectF label = panel(2).getChildren().get(0).getLeftStyle().bounds;
        touch(view, MotionEvent.ACTION_DOWN, 0, label.centerX(), label.centerY());
        touch(view, MotionEvent.ACTION_UP, 50, label.centerX(), label.centerY());
        assertTrue(events.contains("select {\"number\":2}"));
    }

    @Test
    public void editModeDividerDragResizesAndPanelDragReorders() {
        layout(480, 760);
        draw();
        StockChartOverlay main = panel(0), volume = panel(1), macd = panel(2);
        // At 480x760 the volume panel spans rows 104 to 431, and its bottom edge is the divider
        // dragged below.
        assertEquals(new Rect(0, 104, 480, 431), volume.getArea());
        ChartViewUtil util = view.chartView.getChartUtil();
        util.setIsToEdit(true);

        // Dragging the divider at 431 down by 70 moves it to 501: volume grows and MACD shrinks to
        // 501 through 760.
        gesture(util, 240, 431, 240, 501);
        assertEquals(new Rect(0, 104, 480, 501), volume.getArea());
        assertEquals(new Rect(0, 501, 480, 760), macd.getArea());

        // A press at y 50 picks up panel 0, and dropping it at 600 moves it last, giving the order
        // volume, macd, main.
        touch(util, MotionEvent.ACTION_DOWN, 0, 100, 50);
        touch(util, MotionEvent.ACTION_MOVE, 100, 100, 300);
        // The edit view is drawn while the panel is held, as it would be on screen between moves.
        util.draw(new Canvas(Bitmap.createBitmap(480, 760, Bitmap.Config.ARGB_8888)));
        touch(util, MotionEvent.ACTION_MOVE, 200, 100, 600);
        touch(util, MotionEvent.ACTION_UP, 300, 100, 600);
        assertEquals(List.of(volume, macd, main), view.chartView.getChartPanels());
        // The reordered list is the same object the K-line view draws from, and the areas are laid
        // out again from 0 to 760.
        assertSame(view.chartView.getChartPanels(), view.chartView.getEnoKxView().getChartPanels());
        assertEquals(0, volume.getArea().top);
        assertEquals(760, main.getArea().bottom);
        draw();
    }

    /**
     * A press in the row left below the panels starts no move, a tap on a divider ends its drag,
     * and the first panel can be laid out anew.
     */
    @Test
    public void editModePressBelowPanelsTapOnDividerAndFirstPanelUpdate() {
        // A fresh view at 761 rows leaves one pixel row below the panels, whose bottom is 760.
        view = new KXChartView(view.getContext(), LAYOUT);
        layout(480, 761);
        view.setData(data(100, 100));
        draw();
        assertEquals(760, panel(2).getArea().bottom);
        ChartViewUtil util = view.chartView.getChartUtil();
        util.setIsToEdit(true);
        // A press at 760.5 falls in that row, so the drag that follows moves no panel.
        touch(util, MotionEvent.ACTION_DOWN, 0, 100, 760.5f);
        touch(util, MotionEvent.ACTION_MOVE, 100, 100, 500);
        util.draw(new Canvas(Bitmap.createBitmap(480, 761, Bitmap.Config.ARGB_8888)));
        touch(util, MotionEvent.ACTION_UP, 200, 100, 500);
        downTime += 1000;

        // A tap on the divider at 490 ends its drag; edit mode is then switched on again, and a
        // drag inside the MACD panel leaves panel 1's area at 220 to 490.
        touch(util, MotionEvent.ACTION_DOWN, 0, 240, 490);
        touch(util, MotionEvent.ACTION_UP, 50, 240, 490);
        downTime += 1000;
        util.setIsToEdit(true);
        gesture(util, 100, 600, 100, 700);
        assertEquals(new Rect(0, 220, 480, 490), panel(1).getArea());

        // Laying out panel 0 again gives it rows 0 to 190, and panel 1's top follows to 190.
        util.onPanelUpdated(0, panel(0));
        assertEquals(new Rect(0, 0, 480, 190), panel(0).getArea());
        assertEquals(190, panel(1).getArea().top);
    }
}
