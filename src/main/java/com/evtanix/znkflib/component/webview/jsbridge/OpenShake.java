/*
 * Reads isShake from the page's payload and stores it with AppConfig.setShake, which toggles
 * vibration for the message window.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否打开消息类型窗口震动设置
 */
public class OpenShake extends BaseJavaScriptInterface {

    private static final String TAG = "OpenShake";

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d(TAG, "OpenShake invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            // A missing isShake stores false. Malformed JSON skips the store and leaves the
            // earlier setting as it was.
            boolean isShake = jsonObject.optBoolean("isShake");
            AppConfig.getInstance().setShake(isShake);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
