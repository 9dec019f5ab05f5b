/*
 * Puts a question from the page into the native input box. The question text is posted as a
 * ContentChangeEvent tagged "input_receive_content".
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.ContentChangeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveQuestion extends BaseJavaScriptInterface {
    private static final String TAG = "ReceiveQuestion";
    private static final String QUESTION = "question";

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d(TAG, "receiveQuestion invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        // An empty payload posts nothing, leaving the input box as it was.
        if (TextUtils.isEmpty(jsInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            // A missing question key gives "", and that empty content is still posted. Malformed
            // JSON posts nothing.
            String content = jsonObject.optString(QUESTION);
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(content), new String[]{"input_receive_content"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
