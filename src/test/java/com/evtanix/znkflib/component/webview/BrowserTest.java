/*
 * Robolectric tests for Browser, the chat page's WebView, reached through the clients and
 * listeners it installs on itself. setUp initialises the SDK and sets the entrance URL before
 * building the Browser, because toSpliceUrl on that info gives firstUrl, the page the error
 * handling compares against. The inner Listener receives the bus events that the page-finished,
 * alert and file-chooser paths post, and appends them to the events list. Each test calls the
 * registered WebViewClient, WebChromeClient or DownloadListener directly and checks the posted
 * events, the callbacks or the UI that results.
 */
package com.evtanix.znkflib.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import app.download.ui.DownloadPopup;

import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import config.AppConfig;

import event.FileChooserEvent;
import event.JsAlertEvent;
import event.PageFinishedEvent;

import init.SingleProcessSdkInit;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat page's view: links, load failures, the page-finished and alert channels, file input, downloads. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private String firstUrl;

    private Activity activity;
    private Browser browser;
    /**
     * events gathers a marker string for each page-finished or alert event, and the callback
     * object itself for the file chooser, in the order they arrive.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The class is non-static so that its handlers can write to this test's events list.
     */
    public class Listener {
        @VSubscribe
        public void finished(PageFinishedEvent e) { events.add("finished"); }
        @VSubscribe
        public void alert(JsAlertEvent e) { events.add("user " + e.userId); }
        @VSubscribe
        public void chooser(FileChooserEvent e) { events.add(e.fileCallback); }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK init runs first so that AppConfig.getInstance() has an instance to take the
        // entrance info.
        new SingleProcessSdkInit().init(activity, new ZnkfConfig(), true);
        EntranceInfo info = new EntranceInfo();
        info.setUrl("https://chat.test/index.html");
        AppConfig.getInstance().setEntranceInfo(info);
        // The URL the chat screen loads first, with the entrance parameters.
        firstUrl = info.toSpliceUrl();
        browser = new Browser(activity);
        activity.setContentView(browser);
        VoiceAssistantBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(listener);
        // The listener is removed before the WebView is destroyed.
        browser.destroy();
    }

    @Test
    public void linksGoToTheListenerAndOnlyAFailedFirstPageIsAnError() {
        List<String> asked = new ArrayList<>();
        // asked.add always returns true, so the listener records every URL and claims only tel:
        // links, which shouldOverrideUrlLoading then returns.
        browser.setUrlLoadingListener((context, url) -> asked.add(url) && url.startsWith("tel:"));
        List<Integer> statuses = new ArrayList<>();
        browser.setLoadStatusListener(statuses::add);
        WebViewClient client = shadowOf(browser).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(browser, "tel:95500"));
        assertFalse(client.shouldOverrideUrlLoading(browser, "https://chat.test/other"));
        assertEquals(List.of("tel:95500", "https://chat.test/other"), asked);

        // The error on another resource URL is ignored.
        client.onReceivedError(browser, WebViewClient.ERROR_HOST_LOOKUP, "dns", "https://cdn.test/a.js");
        // An ERROR_UNKNOWN error on the first page is ignored as well, so no status is reported
        // yet.
        client.onReceivedError(browser, WebViewClient.ERROR_UNKNOWN, "?", firstUrl);
        assertTrue(statuses.isEmpty());
        // A timeout on the first page is the only case here that reports STATE_ERROR.
        client.onReceivedError(browser, WebViewClient.ERROR_TIMEOUT, "timeout", firstUrl);
        assertEquals(List.of(Browser.STATE_ERROR), statuses);
    }

    @Test
    public void aLoadedPageGetsTheBridgeScriptAndIsAnnounced() {
        // The "android" JavaScript interface is registered when the Browser is constructed.
        assertNotNull(shadowOf(browser).getJavascriptInterface("android"));
        shadowOf(browser).getWebViewClient().onPageFinished(browser, firstUrl);
        // Finishing the first page evaluates a script that defines window.WebViewJavascriptBridge
        // and posts PageFinishedEvent.
        assertTrue(shadowOf(browser).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        assertEquals(List.of("finished"), events);
    }

    @Test
    public void theUserIdAlertIsTakenWithoutADialogAndOtherAlertsAreNot() {
        List<Boolean> answers = new ArrayList<>();
        JsResult result = new JsResult(r -> answers.add(r.getResult()));
        WebChromeClient chrome = shadowOf(browser).getWebChromeClient();

        // A message that starts with "__znkfGWUI:" is taken without a dialog: the rest of it,
        // u1001, is posted as the user id, and the result is confirmed with true.
        assertTrue(chrome.onJsAlert(browser, firstUrl, "__znkfGWUI:u1001", result));
        assertEquals(List.of("user u1001"), events);
        assertEquals(List.of(true), answers);
        // Any other message returns false, which leaves the alert to the WebView's default
        // handling.
        assertFalse(chrome.onJsAlert(browser, firstUrl, "你好", new JsResult(r -> { })));
    }

    @Test
    public void fileInputHandsItsCallbackToTheUploader() {
        ValueCallback<Uri[]> callback = value -> { };
        // The chooser claims the request and posts a FileChooserEvent that carries the same
        // callback instance.
        assertTrue(shadowOf(browser).getWebChromeClient().onShowFileChooser(browser, callback, null));
        assertSame(callback, events.get(0));
    }

    @Test
    public void aDownloadLinkOpensTheDownloadPopup() {
        shadowOf(browser).getDownloadListener().onDownloadStart("https://files.test/report.pdf", "ua",
                "attachment", "application/pdf", 1024);
        // The popup is shown from a posted task, so the looper must run before the test checks the
        // latest popup window.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof DownloadPopup);
        assertTrue(popup.isShowing());
    }
}
