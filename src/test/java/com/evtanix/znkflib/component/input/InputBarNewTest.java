/*
 * Robolectric tests for InputBarNew, the default input bar. They cover sending and its time lock,
 * suggestion requests, rotating hints from a sticky RecommendEvent, the speech mode with its
 * microphone permission and kept preference, the settings dialog after a permanent denial, the
 * entry button and the bus tags that turn the bar off. Each test calls inflate() for its own bar,
 * so it can first set up a sticky event or AppConfig. click() resets ClickThrottle and runs the
 * looper so that throttled and posted work shows before the asserts. tearDown clears
 * AppConfig.instance so that a configured app name does not carry into the next test.
 */
package com.evtanix.znkflib.component.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.component.BusRecorder;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;
import ui.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import event.BooleanEvent;
import event.ContentChangeEvent;
import event.RecommendEvent;
import model.TitleConfig;

@RunWith(RobolectricTestRunner.class)
public class InputBarNewTest {
    private Activity activity;
    private FrameLayout root;
    private final BusRecorder recorder = new BusRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        root.removeAllViews();
        VoiceAssistantBus.getDefault().unregister(recorder);
        // Only onlyPermanentMicrophoneDenialOffersSettings builds a config; clearing the static
        // instance keeps the other tests on their own setup.
        AppConfig.instance = null;
    }

    private InputBarNew inflate() {
        // With attachToRoot false, inflate returns the bar for the cast, and addView then attaches
        // it so that its attach-time bus registration runs.
        InputBarNew bar = (InputBarNew) LayoutInflater.from(activity).inflate(R.layout.znkf_view_input_bar_new, root, false);
        root.addView(bar);
        idle(0);
        return bar;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View view) {
        ClickThrottle.lastClickTime = 0; // past ClickThrottle's window
        view.performClick();
        // The looper runs after the click so that toasts and posts queued by the click exist when
        // the test checks them.
        idle(0);
    }

    @Test
    public void sendPostsTextOrHintClearsFieldAndLocksSend() {
        InputBarNew bar = inflate();
        // The Java literal "a\\b" is the three characters a, backslash, b.
        bar.inputEdit.setText("a\\b");
        recorder.posts.clear();
        click(bar.sendButton);
        // The sent value is a\\b, so the backslash is doubled in the posted text, and the field is
        // then cleared.
        assertEquals(Arrays.asList("input_click_send=a\\\\b"), recorder.posts);
        assertEquals("", bar.getInputText());

        bar.inputEdit.setText("again");
        recorder.posts.clear();
        click(bar.sendButton);
        // A second send within the lock window only shows the please-wait toast and posts nothing.
        assertEquals(activity.getString(R.string.znkf_please_waiting), ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.posts.contains("input_click_send=again"));

        // Advancing by LOCK_DELAY_MS releases the lock; with an empty field the current hint is
        // sent in place of the text.
        idle(BaseInputBarView.LOCK_DELAY_MS);
        bar.setInputText("");
        bar.setInputHint("What is new?");
        click(bar.sendButton);
        assertEquals(Arrays.asList("input_click_send=What is new?"), recorder.posts);

        // The placeholder hint is never sent.
        idle(BaseInputBarView.LOCK_DELAY_MS);
        bar.setInputHint(activity.getString(R.string.znkf_input_question));
        recorder.posts.clear();
        click(bar.sendButton);
        // The check searches the whole list, so any send post at all, with any value, fails it.
        assertFalse(recorder.posts.toString().contains("input_click_send"));
    }

    @Test
    public void typingAsksForSuggestionsAndPickedSuggestionFillsField() {
        InputBarNew bar = inflate();
        bar.inputEdit.setText("fund");
        // Each text change posts a suggestion request carrying the full field text.
        assertEquals(Arrays.asList("input_lenovo_content=fund"), recorder.posts);

        recorder.posts.clear();
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("fund fees"), "input_receive_content");
        assertEquals("fund fees", bar.getInputText());
        // Text that arrives on "input_receive_content" fills the field but, unlike typing, sends
        // no suggestion request.
        assertTrue(recorder.posts.isEmpty());
    }

    @Test
    public void hintRotatesThroughRecommendedQuestions() {
        TitleConfig config = new TitleConfig();
        config.setInputRecommendQuestions(Arrays.asList("q1", "q2"));
        // The event is posted as sticky before the bar exists, so the bar receives it when it
        // registers after inflate.
        VoiceAssistantBus.getDefault().postSticky(new RecommendEvent(config));
        InputBarNew bar = inflate();
        assertEquals("q1", bar.getInputHint());
        idle(3000);
        // The hint moves on every 3000 ms and wraps, so q1 goes to q2 and then back to q1.
        assertEquals("q2", bar.getInputHint());
        idle(3000);
        assertEquals("q1", bar.getInputHint());

        root.removeView(bar);
        // A null return means no RecommendEvent was still held as sticky once the bar was removed.
        assertEquals(null, VoiceAssistantBus.getDefault().removeStickyEvent(RecommendEvent.class));
    }

    @Test
    public void speechModeNeedsMicrophoneAndIsKept() {
        InputBarNew bar = inflate();
        assertEquals(View.VISIBLE, bar.inputEdit.getVisibility());
        assertEquals(View.GONE, bar.recordButton.getVisibility());

        // With the permission already granted, the speech icon switches mode directly, with no
        // request fragment.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(bar.speechIcon);
        assertEquals(View.VISIBLE, bar.recordButton.getVisibility());
        assertEquals(View.GONE, bar.inputEdit.getVisibility());
        // The default passed to getBoolean is false, so reading true proves that speech mode was
        // written to the preference; the later read uses true as its default for the same reason.
        assertTrue(activity.getSharedPreferences("_sp_znkf", Context.MODE_PRIVATE).getBoolean("znkf_input_mode", false));

        // The next bar opens in the kept mode.
        InputBarNew next = inflate();
        assertEquals(View.VISIBLE, next.recordButton.getVisibility());

        // The old bar is still attached, so switching it back to the keyboard writes false, which
        // the read below confirms.
        click(bar.keyboardIcon);
        assertEquals(View.VISIBLE, bar.inputEdit.getVisibility());
        assertFalse(activity.getSharedPreferences("_sp_znkf", Context.MODE_PRIVATE).getBoolean("znkf_input_mode", true));
    }

    /**
     * Without the permission, the click adds PermissionManager's request fragment, and the test
     * feeds that fragment a denied result for RECORD_AUDIO as the system would.
     */
    private void denyMicrophone(View speechIcon) {
        click(speechIcon);
        PermissionManager.RequestFragment request = (PermissionManager.RequestFragment)
                activity.getFragmentManager().findFragmentByTag(PermissionManager.FRAGMENT_TAG);
        request.onRequestPermissionsResult(PermissionManager.RequestFragment.REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
    }

    @Test
    public void onlyPermanentMicrophoneDenialOffersSettings() {
        // The app name "Demo" is set because the settings prompt is formatted with it.
        AppConfig.instance = new ZnkfConfig().setAppName("Demo").setAppContext(activity).build();
        InputBarNew bar = inflate();
        // When the rationale may still be shown, the denial is treated as temporary: the mode does
        // not change and no settings dialog appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        denyMicrophone(bar.speechIcon);
        assertEquals(View.GONE, bar.recordButton.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the explanation is gone, no other dialog

        // With the rationale off, the denial counts as permanent, so a prompt opens whose OK
        // button starts the app-details settings screen for this package.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        denyMicrophone(bar.speechIcon);
        assertEquals(View.GONE, bar.recordButton.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.znkf_permission_tip, "Demo"),
                ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void entryButtonOpensShortcutPanel() {
        InputBarNew bar = inflate();
        click(bar.entryUpIcon);
        // The entry icon posts "entry_click_up" with true and nothing else.
        assertEquals(Arrays.asList("entry_click_up=true"), recorder.posts);
    }

    @Test
    public void pageSwitchesTheBarOffAndLocksSend() {
        InputBarNew bar = inflate();
        // "page_clickable" false turns off the send button and the speech icon, and it sets the
        // record button's touchable flag to false.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "page_clickable");
        assertFalse(bar.sendButton.isClickable());
        assertFalse(bar.speechIcon.isClickable());
        assertFalse(bar.recordButton.touchable);

        // "input_clickable" true turns the send button and the record button's touch back on.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "input_clickable");
        assertTrue(bar.sendButton.isClickable());
        assertTrue(bar.recordButton.touchable);

        // "input_send_btn_status" true locks sending, so even text in the field only shows the
        // please-wait toast and posts nothing.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "input_send_btn_status");
        bar.inputEdit.setText("hello");
        recorder.posts.clear();
        click(bar.sendButton);
        assertEquals(activity.getString(R.string.znkf_please_waiting), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.posts.isEmpty());
    }
}
