/*
 * Reads bSend from the H5 message and posts whether sending is manual as a BooleanEvent tagged
 * send_mode_img, which drives the send-mode icon.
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
 * 接收H5消息，控制发送模式图标
 */

public class SendFlag extends BaseJavaScriptInterface {
    private static final String KEY_BSEND = "bSend";
    private static final String IS_MANUAL = "true";

    /**
     * Returns bSend as text. Empty or malformed data gives null, and a missing key gives an empty
     * string.
     */
    private String parseJsMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optString(KEY_BSEND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        ZnkfLog.d("SendFlag", "SendFlag invoke success, data = " + data);
        super.onEventAction(webView, eventName, data);
        // Only the text "true" counts as manual. Both {"bSend":"true"} and {"bSend":true} give
        // true, while null, "" or "false" give false. An event is posted either way.
        boolean isManual = IS_MANUAL.equals(parseJsMessage(data));
        // 发送mode图片变成 可以手动、语音
        VoiceAssistantBus.getDefault().post(new BooleanEvent(isManual), "send_mode_img");
    }
}
