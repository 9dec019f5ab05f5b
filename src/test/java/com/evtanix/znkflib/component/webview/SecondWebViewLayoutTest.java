/*
 * Drives the chat layout through a stacked second page using a real Activity and an SDK set up
 * with a jump listener that records every URL handed to the host. Each test reaches the second
 * page with loadSecondWebViewUrl, then reads outcomes in three ways: the shadow WebView's last
 * evaluated script, parsed by lastCall; which view the bridge answers, probed by
 * viewTheBridgeServes; and the jumps list. Bus events posted from the voice, input and tag views
 * are checked by the bridge call they cause on the first page. Bridge replies are posted to the
 * main looper, so the looper is idled before anything is read.
 */
package com.evtanix.znkflib.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import event.ContentChangeEvent;
import event.FileChooserEvent;
import event.ResultEvent;
import event.SensitiveFilterEvent;
import event.TagClickEvent;

import init.SingleProcessSdkInit;

import java.util.ArrayList;
import java.util.List;

import model.BottomTag;
import model.SensitiveFilterResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import voice.RecognitionResult;

/** The chat page with a second page stacked on it: opening, back, closing, and what each page is told. */
@RunWith(RobolectricTestRunner.class)
public class SecondWebViewLayoutTest {

    private SecondWebViewLayout layout;
    /**
     * Receives every URL the ZnkfCallBackListener is given, in arrival order; a new test instance
     * starts it empty.
     */
    private final List<String> jumps = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SingleProcessSdkInit().init(activity, new ZnkfConfig()
                .setZnkfCallBackListener((context, url) -> jumps.add(url)), true);
        // The layout is built after the SDK init so it sees the configured listener.
        layout = new SecondWebViewLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        // Releases both pages after each test; the page-removal and destroy checks in the tests
        // rely on this not having run yet.
        layout.destroyWebViews();
    }

    /** The handler name and data of the last bridge call the view's page got. */
    private static String lastCall(WebView view) throws Exception {
        // Returns null if the page never got a script, so callers must only use it after a call is
        // expected.
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // Keeps everything between the first '(' and the final character, which is the single
        // string argument of the bridge function, still in JS-quoted form.
        String literal = script.substring(script.indexOf('(') + 1, script.length() - 1);
        // Wrapping the argument in brackets lets JSONArray read it as a quoted string value and
        // undo its escapes; the resulting text is the message JSON itself.
        JSONObject message = new JSONObject(new org.json.JSONArray("[" + literal + "]").getString(0));
        // Joins the handler name and the raw data, e.g. "pageShow {}" or "sendQuestion {...}", so
        // one equality check covers both.
        return message.getString("handlerName") + " " + message.get("responseData");
    }

    /** The view a page command's reply goes to. */
    private WebView viewTheBridgeServes() {
        // A changeToSocket command with a unique callback id "cb9"; whichever page's last script
        // mentions cb9 is the one the bridge currently replies to.
        WebviewJavaScriptBridge.getInstance().onActionEvent(
                "[{\"handlerName\":\"changeToSocket\",\"callbackId\":\"cb9\",\"data\":{\"bSocket\":false}}]");
        // The bridge posts its reply, so nothing reaches either page until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The first page may have no script at all yet, hence the null check before contains.
        if (shadowOf(layout.getFirstWebView()).getLastEvaluatedJavascript() != null
                && shadowOf(layout.getFirstWebView()).getLastEvaluatedJavascript().contains("cb9")) {
            return layout.getFirstWebView();
        }
        // Anything not answered on the first page is taken to have gone to the second.
        return layout.getSecondWebView();
    }

    @Test
    public void aSecondPageCoversTheFirstAndBackClosesItAndHandsTheBridgeBack() throws Exception {
        assertTrue(layout.isFirstWebViewOnly());
        layout.loadSecondWebViewUrl("https://help.test/faq");
        BaseWebView second = layout.getSecondWebView();
        assertFalse(layout.isFirstWebViewOnly());
        // Opening a second page moves the bridge to it.
        assertSame(second, viewTheBridgeServes());
        assertTrue(layout.hasBackHistory());

        // Back on a plain second page closes it; the idle lets the posted close and the pageShow
        // call run.
        layout.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isFirstWebViewOnly());
        // The revealed first page is told it is visible again with an empty data object.
        assertEquals("pageShow {}", lastCall(layout.getFirstWebView()));
        assertSame(layout.getFirstWebView(), viewTheBridgeServes());
        // The closed page is destroyed, not just hidden.
        assertTrue(shadowOf(second).wasDestroyCalled());
    }

    @Test
    public void theHumanAgentPageHandsBackToItsPageAndClosesItselfOnExit() throws Exception {
        // The "artificial=1" query makes the layout create an ArtificialWebView, as the cast
        // shows.
        layout.loadSecondWebViewUrl("https://agent.test/chat?artificial=1");
        ArtificialWebView agent = (ArtificialWebView) layout.getSecondWebView();

        // Back on this page is forwarded to the page as a goBack call and leaves it open, so its
        // own logic decides whether to leave.
        layout.goBack();
        assertEquals("goBack {}", lastCall(agent));
        assertFalse(layout.isFirstWebViewOnly());

        ((ArtificialWebView.ExitBridge) shadowOf(agent).getJavascriptInterface("imJsObj")).onExit("bye");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isFirstWebViewOnly());
    }

    @Test
    public void secondPageLinksOfTheHostGoToTheHost() {
        layout.loadSecondWebViewUrl("https://help.test/faq");
        WebViewClient client = shadowOf(layout.getSecondWebView()).getWebViewClient();
        WebView second = layout.getSecondWebView();

        // A "qs-" prefix marks a host link: it is consumed and the host receives the URL without
        // the prefix.
        assertTrue(client.shouldOverrideUrlLoading(second, "qs-https://app.test/account"));
        // A link on the page's own site is left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(second, "https://help.test/more"));
        // "tbopen" links are consumed but, per the jumps list, never reach the host.
        assertTrue(client.shouldOverrideUrlLoading(second, "tbopen://x"));
        assertTrue(client.shouldOverrideUrlLoading(second, "weixin://dl/business"));
        // Only the stripped qs- link and the weixin link reached the host, in that order.
        assertEquals(List.of("https://app.test/account", "weixin://dl/business"), jumps);
    }

    /**
     * Bus subscriber that records the callback carried by each FileChooserEvent.
     */
    public static class ChooserListener {
        public final List<Object> callbacks = new ArrayList<>();

        @VSubscribe
        public void chooser(FileChooserEvent e) { callbacks.add(e.fileCallback); }
    }

    @Test
    public void secondPageFileInputHandsItsCallbackToTheUploader() {
        layout.loadSecondWebViewUrl("https://help.test/form");
        ChooserListener listener = new ChooserListener();
        VoiceAssistantBus.getDefault().register(listener);
        ValueCallback<Uri[]> callback = value -> { };
        // Returning true tells WebView the app owns the callback; the app then posts it on the bus
        // for the uploader.
        assertTrue(shadowOf(layout.getSecondWebView()).getWebChromeClient()
                .onShowFileChooser(layout.getSecondWebView(), callback, null));
        VoiceAssistantBus.getDefault().unregister(listener);
        // The very same callback object travels through the bus.
        assertEquals(List.of(callback), listener.callbacks);
    }

    @Test
    public void typedAndSpokenQuestionsReachTheChatPage() throws Exception {
        WebView first = layout.getFirstWebView();
        SensitiveFilterResult masked = new SensitiveFilterResult("我要**");
        // With code -1 the masked text goes to the page as a filteredQuestion.
        masked.setCode(-1);
        VoiceAssistantBus.getDefault().post(new SensitiveFilterEvent(masked));
        assertEquals("filteredQuestion {\"question\":\"我要**\"}", lastCall(first));

        // Quotes, line breaks and "</script>" in the text reach the page intact.
        String spoken = "查\"余额\"'好'\n</script>\u2028";
        // The "question_send_to_h5" method name routes the result to the chat page as a
        // sendQuestion.
        VoiceAssistantBus.getDefault().post(new ResultEvent(new RecognitionResult(spoken)), "question_send_to_h5");
        String call = lastCall(first);
        assertTrue(call, call.startsWith("sendQuestion {"));
        JSONObject sent = new JSONObject(call.substring("sendQuestion ".length()));
        // Only the question and its source are sent, nothing else.
        assertEquals(2, sent.length());
        assertEquals(spoken, sent.getString("question"));
        assertEquals("voice_send", sent.getString("source"));

        VoiceAssistantBus.getDefault().post(new ContentChangeEvent("https://files.test/a.pdf", "a.pdf"), "send_file_url");
        // The sent JSON escapes '/' as "\/", which is why the URL appears escaped here.
        assertEquals("sendFileUrl {\"url\":\"https:\\/\\/files.test\\/a.pdf\",\"name\":\"a.pdf\"}", lastCall(first));
    }

    @Test
    public void aSubTagSendsItsQuestionWithTheTagsInfo() throws Exception {
        BottomTag label = new BottomTag();
        label.setLabelName("理财");
        BottomTag.SubTag plain = new BottomTag.SubTag();
        plain.setQuestion("基金定投");
        VoiceAssistantBus.getDefault().post(new TagClickEvent(label, plain), "tag_sub_click_item");
        // A sub-tag with just a question is sent as a plain sendQuestion tagged "bottom_label".
        assertEquals("sendQuestion {\"question\":\"基金定投\",\"source\":\"bottom_label\"}", lastCall(layout.getFirstWebView()));

        BottomTag.SubTag withInfo = new BottomTag.SubTag();
        withInfo.setQuestion("新股申购");
        withInfo.setSublabelName("新股");
        withInfo.setAddInfo(new JSONObject("{\"k\":1}"));
        VoiceAssistantBus.getDefault().post(new TagClickEvent(label, withInfo), "tag_sub_click_item");
        // Once the sub-tag has extra info, the call becomes sendQuestionData, whose data nests the
        // question, addInfo, the parent labelName and the subLabelName.
        assertEquals("sendQuestionData {\"data\":{\"question\":\"新股申购\",\"addInfo\":{\"k\":1},"
                + "\"labelName\":\"理财\",\"subLabelName\":\"新股\"},\"source\":\"bottom_label\"}",
                lastCall(layout.getFirstWebView()));
    }
}
