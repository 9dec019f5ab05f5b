/*
 * Turns the H5 reload notice into BooleanEvent(true) on the voice assistant bus, tagged
 * reload_page_by_client.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BooleanEvent;

/**
 * 接收重新加载页面通知
 */

public class ReloadPageByClient extends BaseJavaScriptInterface {
    private static final String TAG = "ReloadPageByClient";

    @Override
    public void onEventAction(WebView view, String eventName, String data) {
        ZnkfLog.d(TAG, "ReloadPageByClient invoke success, data = " + data);
        super.onEventAction(view, eventName, data);
        // The payload is only logged; every call posts the same event, whatever data holds.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), "reload_page_by_client");
    }
}
