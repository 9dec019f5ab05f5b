/*
 * Each test opens ZnkfActivity the way a host would and plays out one part of the chat screen.
 * setUp starts a BackendServer and points the znkf.znkf_server property at it. It re-initialises
 * ZnkfManager with a callback that records every host jump, and resets the sticky shortcuts event
 * and the input bar's static flags. open turns the intent ZnkfManager queued into a running,
 * focused activity and grabs its ZnkfView. The helpers drive the page's bridge and WebView client
 * and read back the last bridge call. tearDown destroys a live activity, stops the server and
 * clears singletons.
 */
package com.evtanix.znkflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.component.ZnkfView;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.component.title.TitleBar;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.LogWindowService;
import com.evtanix.znkflib.util.NeedClearSingleton;
import com.myhexin.recognize.library.session.CommunicationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import config.AppConfig;
import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.EntrySelectedEvent;
import event.JsAlertEvent;
import event.ShortcutsEvent;
import upload.UploadPopupBase;

/**
 * The chat screen as a host opens it: ZnkfManager.startActivity's intent starts ZnkfActivity,
 * whose ZnkfView loads the page and its data from the backend stand-in on loopback. The test plays
 * the user (taps, typing, bus posts of the input bars), the page (bridge commands, WebView client
 * calls) and reads what the page is told (the last bridge call).
 */
@RunWith(RobolectricTestRunner.class)
public class ZnkfActivityTest {

    private BackendServer server;
    private Application app;
    /**
     * Links the SDK hands to the host, in order, as passed to the ZnkfCallBackListener.
     */
    private final List<String> jumps = new ArrayList<>();
    private ActivityController<ZnkfActivity> controller;
    private ZnkfActivity activity;
    private ZnkfView view;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("znkf.znkf_server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Clearing the flag makes init run again with this test's config and callback, even when
        // an earlier test left the manager initialised.
        ZnkfManager.getInstance().isInited = false;
        ZnkfManager.getInstance().init(app, new ZnkfConfig().setAppName("host")
                .setZnkfCallBackListener((context, url) -> jumps.add(url)));
        // Removed so that shortcuts kept sticky by an earlier test are not in place for this one.
        VoiceAssistantBus.getDefault().removeStickyEvent(ShortcutsEvent.class);
        // These statics outlive the activity, so each test starts with neither voice nor typing
        // active.
        BaseInputBar.isVoiceActive = false;
        BaseInputBar.isInputActive = false;
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves; checking isDestroyed first keeps the
        // controller from destroying it twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("znkf.znkf_server");
        // Drops the SDK singletons registered for clearing, so the next test builds them anew.
        NeedClearSingleton.get().clear();
    }

    private void open(EntranceInfo info) {
        // startActivity only queues an intent on the application, and Robolectric does not launch
        // it, so the test builds the activity from that intent itself.
        ZnkfManager.getInstance().startActivity(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start, post-create, resume and visible; windowFocusChanged(true) then
        // gives the window focus, as a real launch would.
        controller = Robolectric.buildActivity(ZnkfActivity.class, intent).setup().windowFocusChanged(true);
        activity = controller.get();
        view = activity.findViewById(R.id.znkfview);
    }

    private EntranceInfo user(String user) {
        EntranceInfo info = new EntranceInfo();
        info.setUser(user);
        return info;
    }

    /** Idles the main looper until the condition holds (network answers arrive from pool threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, then fails with the message if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Handler name and data of the last bridge call the page got. */
    private static String lastCall(WebView page) throws Exception {
        // Only the most recent script is kept, so a later call hides the one a test is waiting
        // for.
        String script = shadowOf(page).getLastEvaluatedJavascript();
        if (script == null) {
            // No script evaluated yet gives an empty string, which matches no handler name the
            // tests look for.
            return "";
        }
        // Takes the text between the first parenthesis and the final character, the argument of
        // the call. Wrapped as the sole element of a JSON array, a quoted string literal comes
        // back unescaped, and that string is the message JSON. For handlerName x and responseData
        // {"a":1}, the result is x {"a":1}.
        String literal = script.substring(script.indexOf('(') + 1, script.length() - 1);
        JSONObject message = new JSONObject(new JSONArray("[" + literal + "]").getString(0));
        return message.getString("handlerName") + " " + message.get("responseData");
    }

    private WebView page() {
        return view.webViewLayout.getFirstWebView();
    }

    private WebViewClient client() {
        return shadowOf(page()).getWebViewClient();
    }

    private String title() {
        // The title is the middle container's first child; a missing child or one that is not a
        // TextView gives null.
        View middle = ((TitleBar) view.titleBar).middleContainer.getChildAt(0);
        return middle instanceof TextView ? ((TextView) middle).getText().toString() : null;
    }

    private static void pageSends(String handler, String data) {
        // Builds the bridge's message array with a fixed callbackId. data goes in unquoted, so
        // callers pass raw JSON text; the idle afterwards lets the handler's main-thread work
        // finish before the asserts.
        WebviewJavaScriptBridge.getInstance().onActionEvent(
                "[{\"handlerName\":\"" + handler + "\",\"callbackId\":\"cb1\",\"data\":" + data + "}]");
        idle();
    }

    @Test
    public void opensThePageWithItsTitleBarsAndData() throws Exception {
        open(user("u1"));
        String url = shadowOf(page()).getLastLoadedUrl();
        // The EntranceInfo user reaches the page URL as a query parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "/h5/index.html"));
        assertTrue(url, url.contains("user=u1"));
        assertEquals(View.VISIBLE, view.titleBar.getVisibility());
        assertEquals(View.VISIBLE, view.inputBar.getVisibility());
        assertEquals(View.GONE, view.manualInputBar.getVisibility());
        // Title and shortcuts come from the backend after the page opens, hence await rather than
        // direct asserts.
        await(() -> "智能客服".equals(title()));
        await(() -> view.sessionManager.getCachedShortcuts().size() == 3);
        // the title background from the backend lets the bar reach under the status bar
        int statusBar = helper.StatusBarHelper.getInstance().getStatusBarHeight(activity);
        assertTrue(statusBar > 0);
        await(() -> view.titleBar.getPaddingTop() == statusBar);

        EntranceInfo noBars = user("u2");
        // H5_INPUT leaves input to the page: both SDK input bars stay hidden.
        noBars.setUseSdkBottom(EntranceInfo.H5_INPUT);
        // The first screen is destroyed before the second opens, so only one activity uses the
        // shared singletons.
        controller.pause().stop().destroy();
        open(noBars);
        assertEquals(View.GONE, view.inputBar.getVisibility());
        assertEquals(View.GONE, view.manualInputBar.getVisibility());
    }

    @Test
    public void backClosesTheSecondPageFirstThenTheScreen() throws Exception {
        open(user("u1"));
        // An https link in the page opens a second page, which hides the input bar and the title
        // bar's right container.
        assertTrue(client().shouldOverrideUrlLoading(page(), "https://example.test/help"));
        assertTrue(view.webViewLayout.hasBackHistory());
        assertEquals(View.GONE, view.inputBar.getVisibility());
        assertEquals(View.GONE, ((TitleBar) view.titleBar).rightContainer.getVisibility());

        // The page's clientGoBack command closes the second page and brings the bar back without
        // finishing the activity.
        pageSends("clientGoBack", "{}");
        assertFalse(view.webViewLayout.hasBackHistory());
        assertEquals(View.VISIBLE, view.inputBar.getVisibility());
        assertFalse(activity.isFinishing());

        // With no second page left, the back key finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksGoToTheHostTheSecondPageOrNowhere() throws Exception {
        open(user("u1"));
        // qs-open_account reaches the host as open_account, with its prefix cut. tbopen is
        // consumed without a host jump, and an unknown scheme goes to the host whole. The bridge's
        // own wvjbscheme load is not overridden. None of these opens a second page, but a plain
        // http link does.
        assertTrue(client().shouldOverrideUrlLoading(page(), "qs-open_account"));
        assertTrue(client().shouldOverrideUrlLoading(page(), "tbopen://x"));
        assertTrue(client().shouldOverrideUrlLoading(page(), "otherapp://y"));
        assertFalse(client().shouldOverrideUrlLoading(page(), "wvjbscheme://__BRIDGE_LOADED__"));
        assertEquals(List.of("open_account", "otherapp://y"), jumps);
        assertFalse(view.webViewLayout.hasBackHistory());
        assertTrue(client().shouldOverrideUrlLoading(page(), "http://example.test/news"));
        assertTrue(view.webViewLayout.hasBackHistory());
    }

    @Test
    public void aLoadErrorShowsTheOfflinePageAndTryAgainReloads() throws Exception {
        open(user("u1"));
        // The error is reported for the entrance's first URL, the page the screen loaded.
        client().onReceivedError(page(), WebViewClient.ERROR_HOST_LOOKUP, "offline",
                AppConfig.getInstance().getEntranceInfo().getFirstUrl());
        idle();
        assertEquals(View.VISIBLE, view.noNetworkView.getVisibility());
        assertEquals(View.GONE, page().getVisibility());
        assertEquals(View.GONE, view.inputBar.getVisibility());

        // Try again swaps the offline view for the page and the input bar at once, before any
        // reload finishes.
        view.noNetworkView.findViewById(R.id.tv_try_more).performClick();
        assertEquals(View.GONE, view.noNetworkView.getVisibility());
        assertEquals(View.VISIBLE, page().getVisibility());
        assertEquals(View.VISIBLE, view.inputBar.getVisibility());
    }

    @Test
    public void aTypedQuestionGoesThroughTheFilterToThePage() throws Exception {
        open(user("u1"));
        // Posted with the tag the send button uses. Text the filter catches reaches the page as
        // filteredQuestion, with the matched word replaced by asterisks.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("you fool"), "input_click_send");
        await(() -> {
            // lastCall throws while the last script is not a bridge message; counting that as not
            // yet keeps the polling going.
            try {
                return lastCall(page()).startsWith("filteredQuestion");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(lastCall(page()), lastCall(page()).contains("you ****"));

        // Text the filter passes goes to the page as sendQuestion.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("如何开户"), "input_click_send");
        await(() -> {
            try {
                return lastCall(page()).startsWith("sendQuestion");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(lastCall(page()), lastCall(page()).contains("如何开户"));
    }

    @Test
    public void typedTextShowsMarkedSuggestionsAndTheDebugCodeTurnsOnDebugMode() throws Exception {
        open(user("u1"));
        // Text posted as input_lenovo_content opens the suggestion list, which gets a nonzero
        // height once the backend answers.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("开户"), "input_lenovo_content");
        await(() -> view.lenovoList.getLayoutParams().height != 0 && ((com.evtanix.znkflib.component.lenovo.LenovoList) view.lenovoList).adapter.getCount() > 0);
        com.evtanix.znkflib.component.lenovo.LenovoList list = (com.evtanix.znkflib.component.lenovo.LenovoList) view.lenovoList;
        TextView row = (TextView) list.adapter.getView(0, null, list.listView).findViewById(R.id.tv_simple);
        assertEquals("如何开户", row.getText().toString());
        // The matched characters carry one ForegroundColorSpan within the first four characters of
        // the suggestion.
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, 4, android.text.style.ForegroundColorSpan.class).length);

        // Losing focus collapses the list back to height 0.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, "input_lose_focus");
        idle();
        assertEquals(0, view.lenovoList.getLayoutParams().height);

        // Typing the debug code turns on debug mode and shows a toast. Without overlay permission,
        // the screen asks for it with ACTION_MANAGE_OVERLAY_PERMISSION.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(ui.DisplayUtils.getDebugCode()), "input_lenovo_content");
        idle();
        assertTrue(AppConfig.getInstance().isDebugMode());
        assertEquals("已开启调试模式", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Once overlays may be drawn, the same code starts LogWindowService instead.
        ShadowSettings.setCanDrawOverlays(true);
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(ui.DisplayUtils.getDebugCode()), "input_lenovo_content");
        idle();
        assertEquals(LogWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void titleBarTapsOpenSettingsAndTheSoundSwitchReachesThePage() throws Exception {
        open(user("u1"));
        ((TitleBar) view.titleBar).rightContainer.performClick();
        idle();
        assertTrue(view.settingPopup.isShowing());
        ((setting.SettingPopup) view.settingPopup).soundSwitch.performClick();
        idle();
        // The page learns of the switch through a switchStatus call with status false and type
        // switch_sound.
        assertFalse(AppConfig.getInstance().getSoundSwitch());
        assertEquals("switchStatus {\"status\":false,\"type\":\"switch_sound\"}", lastCall(page()));
    }

    @Test
    public void pageTagsShowSendTheirQuestionOrOpenTheSubTags() throws Exception {
        open(user("u1"));
        // Two tags: model 1 carries its own question, and model 2 a list of sub labels.
        pageSends("receiveRecommendTags", "{\"code\":0,\"data\":["
                + "{\"labelModel\":\"1\",\"labelName\":\"开户\",\"question\":\"如何开户\",\"id\":\"t1\"},"
                + "{\"labelModel\":\"2\",\"labelName\":\"费用\",\"id\":\"t2\",\"subLabelList\":[{\"sublabelName\":\"佣金\",\"question\":\"佣金怎么收取\"}]}]}");
        com.evtanix.znkflib.component.bottomtag.BottomTagList tags = (com.evtanix.znkflib.component.bottomtag.BottomTagList) view.bottomTagList;
        assertEquals(2, tags.tagContainer.getChildCount());

        // After the first tap the last bridge call is tagClick; after the second it is
        // sendQuestion with the tag's question.
        tags.tagContainer.getChildAt(0).performClick();
        idle();
        assertTrue(lastCall(page()), lastCall(page()).startsWith("tagClick"));
        tags.tagContainer.getChildAt(0).performClick();
        idle();
        assertTrue(lastCall(page()), lastCall(page()).startsWith("sendQuestion") && lastCall(page()).contains("如何开户"));

        // The model 2 tag opens the secondary popup. Picking its first row closes the popup and
        // sends that sub label's question.
        tags.tagContainer.getChildAt(1).performClick();
        idle();
        assertTrue(view.secondaryPopup.isShowing());
        android.widget.ListView subs = ((secondary.SecondaryPopup) view.secondaryPopup).listView;
        // performItemClick with a null view still fires the list's item click listener for
        // position 0.
        subs.performItemClick(null, 0, 0);
        idle();
        assertFalse(view.secondaryPopup.isShowing());
        assertTrue(lastCall(page()), lastCall(page()).contains("佣金怎么收取"));

        // A new receiveRecommendTags replaces the tag row. Its one tag has an empty question, and
        // tapping it adds a second child to the container.
        pageSends("receiveRecommendTags", "{\"code\":0,\"data\":[{\"labelModel\":\"1\",\"labelName\":\"问点别的\",\"question\":\"\"}]}");
        assertEquals(1, tags.tagContainer.getChildCount());
        tags.tagContainer.getChildAt(0).performClick();
        idle();
        assertEquals(2, tags.tagContainer.getChildCount());
    }

    @Test
    public void shortcutPanelShowsTheBackendsShortcutsAndRoutesAPick() throws Exception {
        open(user("u1"));
        // Waits for the backend's three shortcuts before opening the panel.
        await(() -> view.sessionManager.getCachedShortcuts().size() == 3);
        // entry_click_up with true opens EntryPopup, which lists five entries while the backend
        // supplied three. It dims the window to alpha 0.6, and dismiss restores 1.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "entry_click_up");
        idle();
        com.evtanix.znkflib.component.shortcut.EntryPopup panel = (com.evtanix.znkflib.component.shortcut.EntryPopup) view.shortcutHelper;
        assertTrue(panel.isShowing());
        assertEquals(5, panel.entryList.entries.size());
        assertEquals(0.6f, activity.getWindow().getAttributes().alpha, 0.001f);

        // An entry with a qs- link goes to the host as open_account and is reported to the page as
        // a clickEvent of quick_btn.
        VoiceAssistantBus.getDefault().post(new EntrySelectedEvent("开户", "qs-open_account"));
        idle();
        assertEquals(List.of("open_account"), jumps);
        assertTrue(lastCall(page()), lastCall(page()).startsWith("clickEvent") && lastCall(page()).contains("quick_btn"));

        panel.dismiss();
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);

        // An entry with an empty link opens the third popup instead; await gives it time to show.
        VoiceAssistantBus.getDefault().post(new EntrySelectedEvent("我的问句", ""));
        await(() -> view.thirdPopup.isShowing());
    }

    @Test
    public void voiceInputDrivesTheOverlayAndTheBar() throws Exception {
        open(user("u1"));
        // Pressing shows the voice overlay; release with false, then voice_over, hides it.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, "voice_start_pressing");
        idle();
        assertEquals(View.VISIBLE, view.voiceLayout.getVisibility());
        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "voice_touch_up");
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, "voice_over");
        idle();
        assertEquals(View.GONE, view.voiceLayout.getVisibility());

        // Held and released with nothing said: the service's error closes the overlay as a cancel does.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, "voice_start_pressing");
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "voice_touch_up");
        CommunicationService.getInstance().receiveError(-2106, "no speech");
        idle();
        assertEquals(View.GONE, view.voiceLayout.getVisibility());
        // isSend stays false, so the cancelled recording sends nothing.
        assertFalse(view.voiceLayout.isSend);
        // Left paused and stopped; tearDown still sees a live activity and destroys it.
        controller.pause().stop();
    }

    @Test
    public void pageSwitchesChangeTheBars() throws Exception {
        open(user("u1"));
        // changeToSocket true swaps in the manual input bar and hides the tags; false brings the
        // normal bar back.
        pageSends("changeToSocket", "{\"bSocket\":true}");
        assertEquals(View.VISIBLE, view.manualInputBar.getVisibility());
        assertEquals(View.GONE, view.inputBar.getVisibility());
        assertEquals(View.GONE, view.bottomTagList.getVisibility());
        pageSends("changeToSocket", "{\"bSocket\":false}");
        assertEquals(View.VISIBLE, view.inputBar.getVisibility());

        // changeRecommendHidden true hides the tag list.
        pageSends("changeRecommendHidden", "{\"bHidden\":true}");
        assertEquals(View.GONE, view.bottomTagList.getVisibility());

        // After the page's own file chooser, the page's send flag opens the popup for the chat's upload.
        shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), value -> { }, null);
        idle();
        // Dismissed after the chooser, so the isShowing check below reflects sendFlag alone.
        view.uploadHelper.dismiss();
        pageSends("sendFlag", "{\"bSend\":true}");
        assertTrue(view.uploadHelper.isShowing());
        // sendFlag with bSend true opens the upload popup in IM_MODE.
        assertEquals(UploadPopupBase.IM_MODE, view.uploadHelper.mode);

        String url = shadowOf(page()).getLastLoadedUrl();
        page().loadUrl("about:blank");
        // reloadPageByClient loads the page's URL again, not about:blank, which was the last load
        // before it.
        pageSends("reloadPageByClient", "{}");
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void theKeyboardShowsTheSendButtonInPlaceOfTheEntryButton() throws Exception {
        open(user("u1"));
        com.evtanix.znkflib.component.input.BaseInputBarView bar = (com.evtanix.znkflib.component.input.BaseInputBarView) view.inputBar;
        // Shrinking the page from 2200 to 1200 high, as a keyboard does, swaps the entry icon for
        // the send button; growing back swaps them again.
        view.webViewLayout.getFirstWebView().onSizeChanged(1080, 1200, 1080, 2200);
        assertEquals(View.VISIBLE, bar.sendButton.getVisibility());
        assertEquals(View.GONE, bar.entryUpIcon.getVisibility());
        view.webViewLayout.getFirstWebView().onSizeChanged(1080, 2200, 1080, 1200);
        assertEquals(View.GONE, bar.sendButton.getVisibility());
        assertEquals(View.VISIBLE, bar.entryUpIcon.getVisibility());
    }

    @Test
    public void userIdFromThePageEntryReportAndLifecycle() throws Exception {
        open(user(""));
        // With an empty user, the finished page load asks the page for the user id through
        // requestUserId.
        client().onPageFinished(page(), shadowOf(page()).getLastLoadedUrl());
        idle();
        assertTrue(lastCall(page()), lastCall(page()).startsWith("requestUserId"));
        // The alert text is a quoted JSON string; the stored user is u9 without the quotes.
        VoiceAssistantBus.getDefault().post(new JsAlertEvent("\"u9\""));
        idle();
        assertEquals("u9", AppConfig.getInstance().getEntranceInfo().getUser());

        // After three seconds of looper time, the page is sent the sound switch status, with
        // status true.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("switchStatus {\"status\":true,\"type\":\"switch_sound\"}", lastCall(page()));

        // Destroying the screen clears the entrance info from AppConfig.
        controller.pause().stop().destroy();
        assertNull(AppConfig.getInstance().getEntranceInfo());
    }
}
