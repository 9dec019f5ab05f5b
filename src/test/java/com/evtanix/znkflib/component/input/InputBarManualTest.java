package com.evtanix.znkflib.component.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.BusRecorder;
import com.evtanix.znkflib.component.emotion.EmotionEditText;
import com.evtanix.znkflib.component.emotion.EmotionLayout;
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

import emoji.EmojiAdapter;
import event.BooleanEvent;
import event.ContentChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class InputBarManualTest {
    private Activity activity;
    private FrameLayout root;
    private InputBarManual bar;
    private final BusRecorder recorder = new BusRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        bar = (InputBarManual) LayoutInflater.from(activity).inflate(R.layout.znkf_view_input_bar_manual, root, false);
        root.addView(bar);
        idle(0);
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        root.removeAllViews();
        VoiceAssistantBus.getDefault().unregister(recorder);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tapEmotionIcon(EmotionEditText edit) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getRight(), 1, 0);
        edit.onTouchEvent(up);
        idle(0);
    }

    @Test
    public void agentModeSetsTheSharedFlagAndSendsWithoutLock() {
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "input_mode_change");
        assertTrue(BaseInputBar.isVoiceActive);
        assertSame(bar.inputEdit.emojiDrawable, bar.inputEdit.getCompoundDrawables()[2]);

        // A question picked on the page fills only the agent bar, without a suggestion request.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("from page"), "input_receive_content");
        assertEquals("from page", bar.inputEdit.getText().toString());
        assertTrue(recorder.posts.isEmpty());

        bar.inputEdit.setText("hi");
        bar.sendButton.performClick();
        bar.inputEdit.setText("again");
        ClickThrottle.lastClickTime = 0;
        bar.sendButton.performClick();
        assertEquals(Arrays.asList("input_lenovo_content=hi", "input_click_send=hi",
                "input_lenovo_content=again", "input_click_send=again"), recorder.posts);

        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "input_mode_change");
        assertFalse(BaseInputBar.isVoiceActive);
        assertNull(bar.inputEdit.getCompoundDrawables()[2]);
    }

    @Test
    public void emojiPanelInsertsDeletesAndPages() {
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "input_mode_change");
        EmotionEditText edit = bar.inputEdit;
        EmotionLayout panel = bar.emotionLayout;
        tapEmotionIcon(edit);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(edit.keyboardDrawable, edit.getCompoundDrawables()[2]);

        GridView page = (GridView) panel.viewPager.getChildAt(0);
        EmojiAdapter adapter = (EmojiAdapter) page.getAdapter();
        assertEquals(21, adapter.getCount());
        edit.setText("ab");
        edit.setSelection(1);
        page.performItemClick(null, 0, 0);
        String emoji = adapter.getEmoji(0);
        assertEquals("a" + emoji + "b", edit.getText().toString());
        assertEquals(1 + emoji.length(), edit.getSelectionStart());

        page.performItemClick(null, adapter.getCount() - 1, 0);
        assertEquals("ab", edit.getText().toString());

        // The dots follow the page, also after the panel was rebuilt on a page other than the first.
        panel.viewPager.setCurrentItem(2);
        panel.updateLayoutSize();
        panel.viewPager.setCurrentItem(1);
        View[] dots = panel.indicatorView.pointViews.toArray(new View[0]);
        assertEquals(R.drawable.znkf_bg_indicator_point_nomal, shadowOf(dots[0].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.znkf_bg_indicator_point_select, shadowOf(dots[1].getBackground()).getCreatedFromResId());

        tapEmotionIcon(edit);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(edit.emojiDrawable, edit.getCompoundDrawables()[2]);
    }
}
