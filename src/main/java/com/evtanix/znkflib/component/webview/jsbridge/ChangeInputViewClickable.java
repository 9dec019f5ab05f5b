/*
 * Handles a JS bridge call that switches whether the native input view can be clicked.
 * onEventAction logs the payload and runs the base handler first. It then reduces the JSON to one
 * boolean and posts it as a BooleanEvent tagged "input_clickable" on VoiceAssistantBus.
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
 * 改变输入框是否可以点击的JS方法
 */
public class ChangeInputViewClickable extends BaseJavaScriptInterface {

    private static final String B_CLICKABLE = "bClickable";

    /**
     * An empty payload or malformed JSON yields true, so the input stays clickable by default. A
     * parsed object without bClickable yields false, because optBoolean falls back to false.
     * Example: {} gives false.
     */
    private boolean parseJsMessage(String jsInfo) {
        if (TextUtils.isEmpty(jsInfo)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            return jsonObject.optBoolean(B_CLICKABLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d("ChangeInputViewClickable", "ChangeInputViewClickable invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        boolean bClickable = parseJsMessage(jsInfo);
        VoiceAssistantBus.getDefault().post(new BooleanEvent(bClickable), new String[]{"input_clickable"});
    }
}
