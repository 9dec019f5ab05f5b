/*
 * Handles a JS bridge call that hides or shows the recommended questions. The payload is reduced
 * to one boolean and posted as a BooleanEvent tagged "recommend_hidden" on VoiceAssistantBus,
 * after the base handler has run.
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
 * 改变推荐问题是否隐藏的JS方法
 */
public class ChangeRecommendHidden extends BaseJavaScriptInterface {

    private static final String B_HIDDEN = "bHidden";

    /**
     * Every fallback here is false, the opposite of the clickable handlers. An empty payload,
     * malformed JSON or a missing bHidden key all leave the recommendations shown. Example:
     * {"bHidden":true} gives true.
     */
    private boolean parseJsMessage(String jsInfo) {
        if (TextUtils.isEmpty(jsInfo)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            return jsonObject.optBoolean(B_HIDDEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d("ChangeRecommendHidden", "ChangeRecommendHidden invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        boolean bHidden = parseJsMessage(jsInfo);
        VoiceAssistantBus.getDefault().post(new BooleanEvent(bHidden), new String[]{"recommend_hidden"});
    }
}
