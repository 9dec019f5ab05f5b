/*
 * Relays a back request from the page to the native side: the payload is ignored and a BackEvent
 * is posted tagged "title_bar_click_back".
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BackEvent;

/**
 * 后退
 */
public class ClientGoBack extends BaseJavaScriptInterface {

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d("ClientGoBack", "ClientGoBack invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        // The single shared BackEvent.INSTANCE is posted, so subscribers cannot tell one request
        // from another.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"title_bar_click_back"});
    }
}
