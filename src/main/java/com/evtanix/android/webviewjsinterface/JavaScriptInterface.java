/*
 * Defines a handler's contract: two entry points for page messages, one of them also carrying a
 * method name, a way to send a result back to the page, and a hook for removal.
 */
package com.evtanix.android.webviewjsinterface;

import android.webkit.WebView;

/**
 * A handler for one page command. WebviewJavaScriptBridge creates one instance per command name
 * and calls onEventAction with the message's callback id and data; the handler answers the page
 * through onActionCallBack.
 */
public interface JavaScriptInterface {

    void onActionCallBack(Object result);

    void onEventAction(WebView webView, String callbackId, String methodName, String messageData);

    void onEventAction(WebView webView, String callbackId, String messageData);

    void onInterfaceRemoved();
}
