/*
 * Checks that the header controls of a chart panel handle touches, under Robolectric with native
 * drawing. setUp builds a chart view over a 30-key time axis and an MA model whose left, bottom
 * and right style slots hold the name, close and unlock buttons, puts the model in an overlay
 * panel, then measures, lays out, resets and draws the view at 800×600. The button tests depend on
 * the bounds that this sequence produces. Every control shares one listener, so each test compares
 * the ordered list of reported sources.
 */
package app.chart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.view.EStock_KX_View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.MaModel;
import app.chart.listener.ChartClickListener;
import series.AxisPoint;

/**
 * The header controls of a chart panel: the indicator name and close buttons answer taps made
 * through the chart view, the unlock prompt shows over the right half and reports its tap, and
 * the loose label and double-tap helper do the same on any view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartControlsTest {

    EStock_KX_View view;
    StockChartOverlay panel;
    MaModel ma;
    TextButton name, close;
    UnlockButton unlock;
    final List<Object> clicked = new ArrayList<>();
    /**
     * The listener ignores the region and the event and appends only the source, so assertions
     * compare object identity in call order.
     */
    final ChartClickListener listener = (source, region, event) -> clicked.add(source);

    @Before
    public void setUp() {
        view = new EStock_KX_View(RuntimeEnvironment.getApplication(), null);
        ma = new MaModel();
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        for (int i = 0; i < 30; i++) {
            String day = String.valueOf(20240101 + i);
            AxisPoint point = new AxisPoint();
            point.setKey(day);
            axis.put(day, point);
            // The first value cycles through 10, 11 and 12; for example i = 4 gives 10 + 1 = 11.
            // Every axis key gets a value, so the model has no gaps.
            ma.addValues(day, 10 + i % 3, 11, 12);
        }
        name = new TextButton();
        name.setListener(listener);
        close = new TextButton();
        close.setListener(listener);
        unlock = new UnlockButton();
        unlock.setListener(listener);
        // The slot decides each button's role. The left slot must end up holding the name text,
        // the bottom slot the close text, and the right slot the mask over the right half.
        ma.setLeftStyle(name);
        ma.setBottomStyle(close);
        ma.setRightStyle(unlock);
        panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(ma);
        // The area matches the 800-pixel view width, and the unlock test halves this width to find
        // where the mask starts.
        panel.setArea(new Rect(0, 0, 800, 600));
        view.addChartPanel(panel);
        view.setTimeAxis(axis);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        view.resetView();
        // The tests read button and mask bounds without drawing again, so this draw must come
        // after measure, layout and reset.
        view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Down time and event time are both the current uptime, and the point is the centre of the
     * rectangle; RectF(400, 400, 410, 410) gives (405, 405).
     */
    static MotionEvent event(int action, RectF at) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at.centerX(), at.centerY(), 0);
    }

    /**
     * The buttons time a tap with the wall clock, from the press to the release: the press is
     * dated back by the hold, so that the first dispatch's class loading does not count.
     */
    void tapView(TextButton button, long holdMillis) {
        // The tap point is taken from a copy of the bounds, at their centre, before any event is
        // sent.
        RectF at = new RectF(button.bounds);
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, at));
        button.pressTime = System.currentTimeMillis() - holdMillis;
        view.onTouchEvent(event(MotionEvent.ACTION_UP, at));
    }

    @Test
    public void headerButtonsReportQuickTapsThroughTheView() {
        assertEquals("MA▼", name.style.getText());
        assertEquals(" X ", close.style.getText());
        assertTrue(name.bounds.width() > 0);
        // The close button must start to the right of the name button's right edge, so the two
        // cannot overlap.
        assertTrue(close.bounds.left > name.bounds.right);

        tapView(name, 0);
        tapView(close, 0);
        // Both quick taps report in order, and pressed is cleared after each release.
        assertEquals(List.of(name, close), clicked);
        assertFalse(name.pressed);
        assertFalse(close.pressed);

        // Held too long: a press, not a tap.
        tapView(name, 300);
        // The count stays at 2 after the 300 ms hold, yet pressed is still cleared, so a long hold
        // cannot leave the button looking pressed.
        assertEquals(2, clicked.size());
        assertFalse(name.pressed);

        // A disabled button is not drawn and takes no taps.
        name.setEnabled(false);
        tapView(name, 0);
        assertEquals(2, clicked.size());
    }

    @Test
    public void unlockPromptCoversTheRightHalfAndReportsItsEngine() {
        Rect plot = panel.getBounds();
        assertEquals("立即解锁", unlock.style.getText());
        // With the area 800 wide, the mask's left edge is plot.left + 400. It is measured from the
        // plot bounds, not from the area origin.
        assertEquals(plot.left + panel.getArea().width() / 2f, unlock.getMaskBounds().left, 0);
        assertEquals(plot.right, unlock.getMaskBounds().right, 0);
        assertTrue(unlock.getMaskBounds().contains(unlock.bounds));

        // A 10×10 square at the plot's top-left corner lies in the left half, outside the mask, so
        // the down is refused and nothing is recorded.
        RectF outside = new RectF(plot.left, plot.top, plot.left + 10, plot.top + 10);
        assertFalse(unlock.onTouch(event(MotionEvent.ACTION_DOWN, outside)));
        RectF at = new RectF(unlock.bounds);
        assertTrue(unlock.onTouch(event(MotionEvent.ACTION_DOWN, at)));
        assertTrue(unlock.onTouch(event(MotionEvent.ACTION_UP, at)));
        // The tap's reported source is the MA model, not the unlock button.
        assertEquals(List.of(ma), clicked);
        unlock.setEnabled(false);
        // Once disabled, the button refuses even a down inside its own bounds.
        assertFalse(unlock.onTouch(event(MotionEvent.ACTION_DOWN, at)));
    }

    @Test
    public void clickableLabelReportsTapsInsideItsBounds() {
        ClickableLabel label = new ClickableLabel();
        label.attachView(view);
        // The listener field is assigned directly. The label must be attached to the view before
        // drawing.
        label.listener = listener;
        label.setLabelText("MACD");
        label.setPosition(100, 50);
        // The label's bounds are read only after this draw. Left edge 100 comes from setPosition,
        // and the width comes from the text.
        label.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        RectF at = new RectF(label.bounds);
        assertEquals(100, at.left, 0);
        assertTrue(at.width() > 0);

        RectF away = new RectF(400, 400, 410, 410);
        assertFalse(label.handleTouch(event(MotionEvent.ACTION_DOWN, away)));
        // A release away from the label is refused too, so an up without a matching down inside
        // reports nothing.
        assertFalse(label.handleTouch(event(MotionEvent.ACTION_UP, away)));
        assertTrue(label.handleTouch(event(MotionEvent.ACTION_DOWN, at)));
        assertTrue(label.handleTouch(event(MotionEvent.ACTION_UP, at)));
        assertEquals(List.of(label), clicked);
        // Only the inside press and release are reported, and pressed is cleared afterwards.
        assertFalse(label.pressed);
    }

    @Test
    public void doubleTapFiresOnTwoDownsWithinTheInterval() {
        List<String> taps = new ArrayList<>();
        DoubleTapListener doubleTap = new DoubleTapListener(() -> taps.add("double"));
        RectF at = new RectF(0, 0, 10, 10);

        doubleTap.onTouch(view, event(MotionEvent.ACTION_DOWN, at));
        doubleTap.onTouch(view, event(MotionEvent.ACTION_UP, at));
        doubleTap.onTouch(view, event(MotionEvent.ACTION_DOWN, at));
        // The second down fires the double tap; the up between the two downs neither fires it nor
        // resets the pair.
        assertEquals(1, taps.size());

        // Too slow (the first down dated back 2 s): the second down starts a new pair.
        doubleTap.onTouch(view, event(MotionEvent.ACTION_DOWN, at));
        // The down just above opened a new pair. Shifting its stored time back by 2000 ms makes
        // the next down too late, so that down begins another pair.
        doubleTap.firstClickTime -= 2000;
        doubleTap.onTouch(view, event(MotionEvent.ACTION_DOWN, at));
        assertEquals(1, taps.size());
        doubleTap.onTouch(view, event(MotionEvent.ACTION_DOWN, at));
        assertEquals(2, taps.size());
    }
}
