/*
 * Forwards the H5 back tap to the voice assistant bus as BackEvent.INSTANCE, tagged
 * title_bar_click_back. The payload is only logged.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BackEvent;

/**
 * title_back
 */

public class VirtualHumanBack extends BaseJavaScriptInterface {
    @Override
    public void onEventAction(WebView view, String eventName, String data) {
        ZnkfLog.d("VirtualHumanBack", "VirtualHumanBack invoke success, data = " + data);
        super.onEventAction(view, eventName, data);
        // Each post reuses the single BackEvent instance, and nothing from data travels with it.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, "title_bar_click_back");
    }
}
