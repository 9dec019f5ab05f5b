/*
 * Stands in for the chat page: a WebViewEx attached to a real Activity, commands fed straight into
 * the shared bridge singleton, and replies read back as the WebView's last evaluated script. close
 * must be called after each test, because the singleton otherwise keeps this page.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.component.webview.WebViewEx;

import org.robolectric.Robolectric;

/**
 * Plays the chat page: a WebViewEx shown in an Activity, whose page sends commands the way the
 * bridge script does and whose replies are read from the WebView.
 */
class BridgeTestPage {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Null attributes and zero style, as when the view is created in code.
     */
    final WebViewEx webView = new WebViewEx(activity, null, 0);

    BridgeTestPage() {
        activity.setContentView(webView);
    }

    /** Sends one command with callback id "cb1" and runs what it posted to the main thread. */
    void send(String handlerName, String dataJson) {
        // Builds the JSON array the bridge script sends; dataJson is inserted raw, so it must
        // already be valid JSON.
        WebviewJavaScriptBridge.getInstance().onActionEvent("[{\"handlerName\":\"" + handlerName
                + "\",\"callbackId\":\"cb1\",\"data\":" + dataJson + "}]");
        // Handlers post their work to the main thread; without this idle neither bus events nor
        // replies would be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    void close() {
        // Removes the page from the bridge singleton so a later test's page receives the replies.
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(webView);
    }
}
