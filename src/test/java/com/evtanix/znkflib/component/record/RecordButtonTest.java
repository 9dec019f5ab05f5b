/*
 * Robolectric tests for RecordButton's press gesture and the checks it makes before recording.
 * button() attaches a 300×100 button, so y = 50 is inside it and y = -2000 is far above it.
 * touch() sends raw events at x = 1, timed by SystemClock, which lets the looper idling decide
 * whether the 100 ms hold threshold has passed. The tests read the bus posts, the permission
 * request fragment and the latest toast.
 */
package com.evtanix.znkflib.component.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.BusRecorder;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordButtonTest {
    private Activity activity;
    private final BusRecorder recorder = new BusRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering in setUp and unregistering in tearDown ties the recorder to one test on the
        // shared default bus.
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(recorder);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 1, y, 0));
    }

    private RecordButton button() {
        RecordButton button = new RecordButton(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 300×100 size gives the inside and outside coordinates used by the tests a known
        // meaning.
        root.addView(button, new FrameLayout.LayoutParams(300, 100));
        // setContentView replaces any earlier content, so each call attaches only the newest
        // button.
        activity.setContentView(root);
        idle(0);
        return button;
    }

    @Test
    public void holdSlideAndReleaseArePosted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordButton button = button();
        touch(button, MotionEvent.ACTION_DOWN, 50);
        // Nothing is posted at ACTION_DOWN; recording starts only after the 100 ms the looper
        // advances next.
        assertTrue(recorder.posts.isEmpty());
        idle(100);
        // Moving far above the button marks the press invalid, moving back inside marks it valid
        // again, and a release outside posts "voice_touch_up" with false.
        touch(button, MotionEvent.ACTION_MOVE, -2000);
        touch(button, MotionEvent.ACTION_MOVE, 50);
        touch(button, MotionEvent.ACTION_MOVE, -2000);
        touch(button, MotionEvent.ACTION_UP, -2000);
        assertEquals(Arrays.asList("voice_start_pressing", "voice_press_invalid", "voice_press_valid",
                "voice_press_invalid", "voice_touch_up=false"), recorder.posts);

        // A tap shorter than 100 ms records nothing.
        recorder.posts.clear();
        touch(button, MotionEvent.ACTION_DOWN, 50);
        touch(button, MotionEvent.ACTION_UP, 50);
        // The looper idles past the threshold after the early release to show that no delayed
        // start fires later.
        idle(200);
        assertEquals(Collections.emptyList(), recorder.posts);
    }

    @Test
    public void noRecordingWithoutPermissionOrNetwork() {
        RecordButton button = button();
        touch(button, MotionEvent.ACTION_DOWN, 50);
        idle(200);
        // Without the permission, a hold adds PermissionManager's request fragment and posts
        // nothing.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(PermissionManager.FRAGMENT_TAG));
        assertEquals(Collections.emptyList(), recorder.posts);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the permission granted but no active network, the hold ends in the no-network
        // toast, and still nothing is posted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        touch(button, MotionEvent.ACTION_DOWN, 50);
        idle(200);
        assertEquals(activity.getString(R.string.znkf_no_network_avail), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), recorder.posts);
    }
}
