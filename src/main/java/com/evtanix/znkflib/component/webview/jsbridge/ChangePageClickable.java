/*
 * Handles a JS bridge call that switches whether the client page can be clicked. The payload is
 * reduced to one boolean and posted as a BooleanEvent tagged "page_clickable" on
 * VoiceAssistantBus, after the base handler has run.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BooleanEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改变客户端页面可点击状态
 */
public class ChangePageClickable extends BaseJavaScriptInterface {

    private static final String KEY_BCLICKABLE = "bClickable";

    /**
     * Unlike the input and setting handlers, bClickable is read as a number, and only 1 means
     * clickable. Example: {"bClickable":1} gives true, while {"bClickable":0}, {"bClickable":true}
     * or a missing key give false. An empty payload or malformed JSON gives true.
     */
    private boolean parseJsMessage(String jsInfo) {
        if (TextUtils.isEmpty(jsInfo)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            int bClickable = jsonObject.optInt(KEY_BCLICKABLE);
            return bClickable == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d("ChangePageClickable", "ChangePageClickable invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        boolean pageClickable = parseJsMessage(jsInfo);
        VoiceAssistantBus.getDefault().post(new BooleanEvent(pageClickable), new String[]{"page_clickable"});
    }
}
