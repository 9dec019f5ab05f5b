/*
 * Switches the assistant's input mode on request from the page. bSocket is read as text and turned
 * into a manual flag. The flag is posted as a BooleanEvent tagged "input_mode_change",
 * acknowledged to the page with "0", and then stored in SpUtils under "znkf_manual" so it can be
 * read back later.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BooleanEvent;

import org.json.JSONException;
import org.json.JSONObject;

import ui.SpUtils;

public class ChangeToSocket extends BaseJavaScriptInterface {

    private static final String KEY_BSOCKET = "bSocket";
    private static final String IS_MANUAL = "true";

    /**
     * Returns null for an empty payload or malformed JSON, and "" when bSocket is absent. A JSON
     * boolean true comes back as the text "true".
     */
    private String parseJsMessage(String jsInfo) {
        if (TextUtils.isEmpty(jsInfo)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            return jsonObject.optString(KEY_BSOCKET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d("ChangeToSocket", "changeToSocket invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        String callInfo = parseJsMessage(jsInfo);
        // Only the exact text "true" selects manual mode. null, "", "false" or "TRUE" all select
        // false.
        boolean isManual = IS_MANUAL.equals(callInfo);
        VoiceAssistantBus.getDefault().post(new BooleanEvent(isManual), new String[]{"input_mode_change"});
        // The page is answered with "0" whatever mode was chosen, and before the value is
        // persisted.
        onActionCallBack("0");
        Context context = showWebView.getContext();
        SpUtils.putBoolean(context, "znkf_manual", "znkf_manual", isManual);
    }
}
