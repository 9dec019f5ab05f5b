/*
 * Relays the H5 input box's send-button state onto the voice assistant bus as a BooleanEvent
 * tagged input_send_btn_status.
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
 * 通过 webview 获取输入框发送按钮状态
 */

public class ReceiveSendStatus extends BaseJavaScriptInterface {
    private static final String TAG = "ReceiveSendStatus";
    private static final String SEND_STATUS = "send_status";

    @Override
    public void onEventAction(WebView view, String eventName, String data) {
        ZnkfLog.d(TAG, "receiveSendStatus invoke success, data = " + data);
        super.onEventAction(view, eventName, data);
        // Null or empty data posts nothing. Malformed JSON is only logged and also posts nothing.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing send_status reads as false and is still posted, so subscribers see the
                // button as disabled.
                boolean sendStatus = jsonObject.optBoolean(SEND_STATUS);
                VoiceAssistantBus.getDefault().post(new BooleanEvent(sendStatus),
                        "input_send_btn_status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
