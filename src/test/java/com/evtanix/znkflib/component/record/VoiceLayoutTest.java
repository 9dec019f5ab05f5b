/*
 * Robolectric tests for VoiceLayout, the overlay shown while speech is captured, and for its
 * WaverView and Ths variant. setUp inflates the overlay into an attached root. The tests then call
 * its show methods in the order a recording runs: start, release tip, waveform, partial result,
 * then final result or cancel. onSendChanged decides whether the final result is sent to the page.
 * Posts are delayed, so the tests idle 200 ms before reading them. The wave test hands the overlay
 * a VoiceRecognizer whose volume can be changed mid-test, and it draws frames onto a bitmap
 * canvas.
 */
package com.evtanix.znkflib.component.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.BusRecorder;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import voice.RecognitionResult;
import voice.VoiceRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceLayoutTest {
    private Activity activity;
    private VoiceLayout overlay;
    private final BusRecorder recorder = new BusRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        overlay = (VoiceLayout) LayoutInflater.from(activity).inflate(R.layout.znkf_view_voice_layout, root, false);
        root.addView(overlay);
        idle(0);
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(recorder);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void overlayShowsTextAndSendsFinalResultToPage() {
        overlay.startListening();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // startListening shows the overlay with the "speaking smooth" tip in tipView.
        assertEquals(activity.getString(R.string.znkf_speaking_smooth), overlay.tipView.getText().toString());
        overlay.showReleaseTip();
        // The release tip hides the wave as INVISIBLE, which keeps its layout space, and
        // showWaveform brings it back.
        assertEquals(View.INVISIBLE, overlay.waverView.getVisibility());
        overlay.showWaveform();
        overlay.showPartialResult(new RecognitionResult("how do"));
        assertEquals("how do", overlay.contentView.getText().toString());

        overlay.onSendChanged(true);
        overlay.finishRecognition(new RecognitionResult("how do I buy"));
        assertEquals("how do I buy", overlay.contentView.getText().toString());
        // The final text shows at once, but the posts are delayed.
        assertTrue(recorder.posts.isEmpty());
        idle(200);
        // After 200 ms the final text goes to the page, followed by "voice_over", and the overlay
        // is hidden.
        assertEquals(Arrays.asList("question_send_to_h5=how do I buy", "voice_over"), recorder.posts);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void cancelledRecordingDropsTheResultAndEndsVoiceInput() {
        overlay.startListening();
        overlay.onSendChanged(false);
        // onSendChanged(false) hides the overlay at once, and a result that arrives afterwards is
        // dropped, so after 200 ms only "voice_over" is posted.
        assertEquals(View.GONE, overlay.getVisibility());
        overlay.finishRecognition(new RecognitionResult("ignored"));
        idle(200);
        assertEquals(Collections.singletonList("voice_over"), recorder.posts);
    }

    @Test
    public void waveFollowsTheRecognizerVolume() {
        // The volume sits in a one-element array so that the anonymous recognizer reads the value
        // the test changes later.
        final double[] volume = {35};
        VoiceRecognizer recognizer = new VoiceRecognizer(activity) {
            @Override
            public double getVolume() {
                return volume[0];
            }
        };
        overlay.setRecognizer(recognizer);
        overlay.startListening();
        WaverView waver = overlay.waverView;
        // Layout fixes the view at 400×100, because the line and the waves are drawn to the view's
        // width.
        waver.layout(0, 0, 400, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        // The line widens first; the waves start once it spans the view.
        for (int frame = 0; frame < 200 && waver.lineMode; frame++) {
            waver.draw(canvas);
            idle(16);
        }
        assertFalse(waver.lineMode);
        for (int frame = 0; frame < 20; frame++) {
            waver.draw(canvas);
            idle(16);
        }
        float loud = waver.amplitude;
        // Twenty frames at volume 35 bring the amplitude above 0.3.
        assertTrue(loud > 0.3f);

        volume[0] = 10;
        for (int frame = 0; frame < 20; frame++) {
            waver.draw(canvas);
            idle(16);
        }
        // Twenty frames at volume 10 bring it below the loud value, so the amplitude tracks the
        // recognizer's volume.
        assertTrue(waver.amplitude < loud);
    }

    @Test
    public void waverBuiltInCodeDrawsItsLine() {
        WaverView waver = new WaverView(activity);
        waver.layout(0, 0, 400, 100);
        waver.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        // A WaverView built in code, without layout attributes, still sets up its five paints and
        // draws.
        assertEquals(5, waver.paints.size());
    }

    @Test
    public void thsOverlayCloseButtonHidesAndPostsDoubleClick() {
        // The Ths overlay is inflated into the same parent as the main overlay, so it is attached
        // in the same root.
        VoiceLayoutThs thsOverlay = (VoiceLayoutThs) LayoutInflater.from(activity)
                .inflate(R.layout.znkf_view_voice_layout_ths, (ViewGroup) overlay.getParent(), false);
        ((ViewGroup) overlay.getParent()).addView(thsOverlay);
        idle(0);
        thsOverlay.startListening();
        assertEquals(View.VISIBLE, thsOverlay.getVisibility());
        thsOverlay.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, thsOverlay.getVisibility());
        // The close button hides the overlay and posts "voice_double_click".
        assertEquals(Arrays.asList("voice_double_click"), recorder.posts);
    }
}
