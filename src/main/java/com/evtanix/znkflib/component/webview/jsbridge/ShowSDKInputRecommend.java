/*
 * Posts the H5 bHidden flag on the voice assistant bus as input_showed. 500 ms later it replies to
 * H5 with code 0 and the current input recommendation height.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.GlobalHandler;

import event.BooleanEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示输入推荐，根据H5传的boolean参数bHidden判断是否展示（bHidden为false展示，bHidden为true不展示）
 */

public class ShowSDKInputRecommend extends BaseJavaScriptInterface {
    private static final String TAG = "ShowSDKInputRecommended";
    private static final String B_HIDDEN = "bHidden";
    /**
     * splitJson reads this when the delayed reply is built, not when the event arrives. The reply
     * therefore carries whatever value it holds 500 ms later, which is 0 until something sets it.
     */
    public static int inputBarHeight = 0;

    /**
     * Empty or malformed data, or a missing bHidden, yields false, which means the recommendation
     * is shown.
     */
    private boolean parseJsMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optBoolean(B_HIDDEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 数据转化
    private JSONObject splitJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            jsonObject.put("inputRecommendHeight", inputBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZnkfLog.d(TAG, "ShowSDKInputRecommended invoke success, data = " + jsonObject);
        return jsonObject;
    }

    @Override
    public void onEventAction(WebView view, String eventName, String data) {
        ZnkfLog.d(TAG, "ShowSDKInputRecommended invoke success, data = " + data);
        super.onEventAction(view, eventName, data);

        boolean bHidden = parseJsMessage(data);
        // The event carries bHidden itself, so true asks to hide and false asks to show.
        VoiceAssistantBus.getDefault().post(new BooleanEvent(bHidden), "input_showed");
        // 往H5传值
        GlobalHandler.postDelayed(() -> onActionCallBack(splitJson()), 500L);
    }
}
