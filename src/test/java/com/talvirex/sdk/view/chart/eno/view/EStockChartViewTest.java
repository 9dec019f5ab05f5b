/*
 * Drives EStock_KX_View with synthetic touch events over a 200-day axis and a single candle panel.
 * setUp builds the model, axis and panel, lays the view out at 800×600, draws once, and records
 * every index the listener reports. Each test then reads the window position, the draw count or
 * the model's cursor state. The downTime field ties the events of one gesture together, and drag
 * moves it on so that the next gesture starts anew.
 */
package com.talvirex.sdk.view.chart.eno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;
import com.talvirex.sdk.view.chart.lib.aal.AuxiliaryAnalysisLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.StockChartOverlay;
import series.AxisPoint;

/**
 * A candle view with 200 days: dragging, flinging and pinching move its window, reaching the
 * oldest day asks for more, and the crosshair reports the day under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EStockChartViewTest {

    EStock_KX_View view;
    Model_KX kx;
    /**
     * onIndexChanged calls are recorded in changed and onIndexCheck calls in checked, so the tests
     * can tell how often and with which index each fired.
     */
    final List<Integer> changed = new ArrayList<>();
    final List<Integer> checked = new ArrayList<>();
    /**
     * This is the down time shared by all events of the current gesture; event times are offsets
     * from it.
     */
    long downTime;

    static String day(int i) {
        // i = 0 gives 20240101, i = 28 gives 20240201 and i = 199 gives 20240804, so the keys are
        // distinct and in ascending order.
        return String.valueOf(20240000 + (i / 28 + 1) * 100 + i % 28 + 1);
    }

    @Before
    public void setUp() {
        view = new EStock_KX_View(RuntimeEnvironment.getApplication(), null);
        kx = new Model_KX();
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        for (int i = 0; i < 200; i++) {
            AxisPoint point = new AxisPoint();
            point.setKey(day(i));
            axis.put(day(i), point);
            kx.addCandle(day(i), 10 + i % 7, 12 + i % 7, 9 + i % 7, 11 + i % 7, 10);
            // Each label repeats the candle's fourth value, which the cursor test compares with
            // the model's title.
            kx.putLabel(day(i), "C:" + (11 + i % 7));
        }
        StockChartOverlay panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(kx);
        panel.setArea(new Rect(0, 0, 800, 600));
        view.addChartPanel(panel);
        view.setTimeAxis(axis);
        view.setOnChartViewListener(new OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                changed.add(index);
            }

            @Override
            public boolean onIndexCheck(int index) {
                checked.add(index);
                return true;
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        // resetView runs after layout, once the view has its 800×600 size.
        view.resetView();
        draw();
        downTime = SystemClock.uptimeMillis();
    }

    void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    void touch(int action, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * The release comes 800 ms after the last move, unlike the 10 ms steps of the fling gesture.
     */
    void drag(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, 0, fromX, 300);
        touch(MotionEvent.ACTION_MOVE, 100, (fromX + toX) / 2, 300);
        touch(MotionEvent.ACTION_MOVE, 200, toX, 300);
        touch(MotionEvent.ACTION_UP, 1000, toX, 300);
        downTime += 2000;
    }

    @Test
    public void dragMovesWindowAndReachingStartAsksForOlderBars() {
        int end = view.getPosition();
        // With 200 days the window's end sits at 206, not at 200.
        assertEquals(206, end + view.getDrawCount());
        assertFalse(view.isScrolled());

        // Dragging 200 px to the right moves the window toward older days, so the position falls.
        drag(300, 500);
        int position = view.getPosition();
        assertTrue(position < end);
        assertTrue(view.isScrolled());
        assertTrue(checked.isEmpty());

        drag(100, 790);
        drag(100, 790);
        drag(100, 790);
        assertEquals(0, view.getPosition());
        // Three full-width drags reach index 0, and onIndexCheck fires exactly once, with 0, only
        // when the oldest day is reached.
        assertEquals(List.of(0), checked);
    }

    @Test
    public void flingKeepsScrollingAfterRelease() {
        // Moving away from the end first leaves room for the fling to advance toward newer days.
        drag(100, 790);
        int start = view.getPosition();

        // This swipe covers 200 px to the left in 30 ms; the window moves forward while the finger
        // is down and keeps moving after idle and computeScroll.
        touch(MotionEvent.ACTION_DOWN, 0, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 10, 560, 300);
        touch(MotionEvent.ACTION_MOVE, 20, 480, 300);
        touch(MotionEvent.ACTION_UP, 30, 400, 300);
        int released = view.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.computeScroll();

        assertTrue(released > start);
        assertTrue(view.getPosition() > released);
    }

    @Test
    public void pinchChangesCandleCount() {
        int count = view.getDrawCount();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
        }
        pinch(MotionEvent.ACTION_DOWN, 1, properties, 350);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, 350);
        // With left at 250 the fingers sit at 250 and 550, so their gap grows from 100 to 300, and
        // the test expects more candles to be drawn.
        pinch(MotionEvent.ACTION_MOVE, 2, properties, 250);

        assertTrue(view.getDrawCount() > count);
        int widened = view.getDrawCount();
        pinch(MotionEvent.ACTION_MOVE, 2, properties, 350);
        assertTrue(view.getDrawCount() < widened);
    }

    /** Two fingers at 400 -/+ (400 - left); a smaller left x spreads them apart. */
    void pinch(int action, int pointers, MotionEvent.PointerProperties[] properties, float left) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 is at left and finger 1 at 800 − left: left = 350 gives 350 and 450.
            coords[i].x = i == 0 ? left : 800 - left;
            coords[i].y = 300;
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + 10, action, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cursorReportsDayUnderFingerAndItsTitle() {
        view.setCursor(true);
        int first = view.getPosition();
        // Turning the cursor on reports the window's first index once, before any touch.
        assertEquals(List.of(first), changed);

        touch(MotionEvent.ACTION_DOWN, 0, 400, 300);
        // The finger moves 250 px to the right, so the reported index must lie after the window
        // start.
        touch(MotionEvent.ACTION_MOVE, 100, 650, 400);

        int index = changed.get(changed.size() - 1);
        assertTrue(index > first);
        assertEquals(kx.getLabels().get(day(index)), kx.getTitle());
        // The X cursor label shows the day key as yyyy-MM-dd and is looked up by its offset from
        // the window start.
        assertEquals(day(index).substring(0, 4) + "-" + day(index).substring(4, 6) + "-" + day(index).substring(6),
                kx.getRenderer().getXCursorLabel(index - first).getText());
        draw();

        view.setCursor(false);
        // Turning the cursor off leaves no X cursor values.
        assertEquals(0, kx.getRenderer().getXCursorValues().length);
    }

    @Test
    public void lineModeCursorSnapsToTheClose() {
        Model_KX line = new Model_KX();
        line.setLineMode(true);
        line.reset();
        line.setAxis(view.getTimeAxis());
        for (int i = 0; i < 200; i++) {
            line.addCandle(day(i), 10, 20, 9, 11 + i % 7, 10);
        }
        // In line mode the cursor snaps to the close: the close at index 5 is 11 + 5 % 7 = 16, so
        // the query at 15.5 lands on 16.
        line.onRange(5, 5, 15.5, line);
        assertEquals(16, line.cursorValueLabel.getPosition(), 0);
    }

    @Test
    public void zoomPinsAWindowPastTheEndToTheEnd() {
        int count = view.getDrawCount();
        // Paging 30 ahead pushes the window past the data, and zooming must pull its end back to
        // 206.
        view.pageForward(30);
        view.setZoom(0.3f);
        assertTrue(view.getDrawCount() > count);
        assertEquals(206, view.getPosition() + view.getDrawCount());
    }

    @Test
    public void guideLineIsComposedOverItsPanelsBounds() {
        StockChartOverlay panel = view.getChartPanels().get(0);
        // This line paints its whole bitmap magenta, so the composed image shows exactly where the
        // view places it.
        panel.setAuxLine(new AuxiliaryAnalysisLine() {
            public Bitmap renderBitmap(Rect canvas) {
                Bitmap bitmap = Bitmap.createBitmap(canvas.width(), canvas.height(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.MAGENTA);
                return bitmap;
            }

            public boolean handleTouchEvent(MotionEvent event) {
                return false;
            }

            public SelectedType getSelectedType() {
                return SelectedType.SELECTED_LINE;
            }

            public boolean isSelected() {
                return true;
            }
        });
        Bitmap drawn = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Rect bounds = panel.getBounds();
        assertTrue(bounds.left > 0);
        assertEquals(Color.MAGENTA, drawn.getPixel(bounds.right - 1, bounds.bottom - 1));
        // The panel's left edge is above 0, so the pixel just left of it must stay outside the
        // magenta area.
        assertTrue(Color.MAGENTA != drawn.getPixel(bounds.left - 1, bounds.top));
    }

    @Test
    public void touchListenerCanBeReplacedAndRemoved() {
        List<String> touched = new ArrayList<>();
        view.setOnTouchListener((v, event) -> touched.add("first"));
        // Setting a second listener replaces the first, and null removes it, so the two dispatches
        // record only "second", once.
        view.setOnTouchListener((v, event) -> touched.add("second"));
        MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 300, 0);
        view.dispatchTouchEvent(event);
        view.setOnTouchListener(null);
        view.dispatchTouchEvent(event);
        event.recycle();
        assertEquals(List.of("second"), touched);
    }

    /** A price label drawn with a background reacts to a tap inside the place it was drawn. */
    @Test
    public void tapOnPriceLabelReachesItsListener() {
        List<Object> clicked = new ArrayList<>();
        kx.updateClosePriceLabel(12, 11, (source, region, event) -> clicked.add(source));
        // The panels are redrawn and then drawn so that the label's bounds are filled in before
        // the tap uses them.
        view.redrawPanels();
        draw();

        RectF bounds = kx.getLabel("zjcj").getBounds();
        touch(MotionEvent.ACTION_DOWN, 0, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_UP, 50, bounds.centerX(), bounds.centerY());

        assertEquals(List.of(kx.getLabel("zjcj")), clicked);
    }
}
