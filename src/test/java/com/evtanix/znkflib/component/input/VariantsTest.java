/*
 * Robolectric tests for the InputBarThs and InputBarBxb layouts and the record buttons they use.
 * The record permission is granted in setUp so that speech mode switches without a request. The
 * tests drive raw touch events and read the posts the BusRecorder collected. The Ths test covers
 * how its button classifies a hold, a single tap and a double tap, and how the bar locks the
 * button during recognition. The Bxb test shows that its bar asks, over the bus, for a record
 * button placed outside the bar.
 */
package com.evtanix.znkflib.component.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.BusRecorder;
import com.evtanix.znkflib.component.record.RecordButtonBxb;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import ui.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The Ths and Bxb variants, inflated directly: their extra tags have no listener in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class VariantsTest {
    private Activity activity;
    private FrameLayout root;
    private final BusRecorder recorder = new BusRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        root.removeAllViews();
        VoiceAssistantBus.getDefault().unregister(recorder);
    }

    private View inflate(int layout) {
        // attachToRoot is false so the returned view is the bar itself; callers cast it to the
        // variant class that the layout declares.
        View view = LayoutInflater.from(activity).inflate(layout, root, false);
        root.addView(view);
        idle(0);
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at (1, 1), inside the button, and it is given the current uptime
        // because the button times presses against SystemClock.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void thsButtonHoldsTapsAndDoubleTaps() {
        InputBarThs bar = (InputBarThs) inflate(R.layout.znkf_view_input_bar_ths);
        touch(bar.recordButton, MotionEvent.ACTION_DOWN);
        idle(100);
        // Holding for 100 ms before release counts as a press, which gives "voice_start_pressing"
        // and then "voice_touch_up" with true.
        touch(bar.recordButton, MotionEvent.ACTION_UP);
        touch(bar.recordButton, MotionEvent.ACTION_DOWN);
        // A down and up with no delay count as a single tap, and a down that follows soon after is
        // reported as a double tap.
        touch(bar.recordButton, MotionEvent.ACTION_UP);
        touch(bar.recordButton, MotionEvent.ACTION_DOWN);
        assertEquals(Arrays.asList("voice_start_pressing", "voice_touch_up=true", "voice_one_click",
                "voice_double_click"), recorder.posts);

        // While recognising, the bar locks its button until the entry views return.
        bar.onSpeechEnd();
        // onSpeechEnd clears the touchable flag, and only showEntryViews sets it again.
        assertFalse(bar.recordButton.touchable);
        bar.showEntryViews();
        assertEquals(true, bar.recordButton.touchable);
    }

    @Test
    public void bxbBarAsksForAnOutsideRecordButton() {
        InputBarBxb bar = (InputBarBxb) inflate(R.layout.znkf_view_input_bar_bxb);
        recorder.posts.clear();
        ClickThrottle.lastClickTime = 0;
        // The speech icon hides the text field and posts "show_record_button" with true, asking
        // for a button outside the bar.
        bar.speechIcon.performClick();
        idle(0);
        assertEquals(View.GONE, bar.inputEdit.getVisibility());
        assertEquals(Arrays.asList("show_record_button=true"), recorder.posts);

        RecordButtonBxb button = new RecordButtonBxb(activity);
        recorder.posts.clear();
        touch(button, MotionEvent.ACTION_DOWN);
        // A standalone RecordButtonBxb that is released with no delay reports only
        // "voice_one_click".
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("voice_one_click"), recorder.posts);
    }
}
