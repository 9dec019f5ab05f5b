/*
 * Tells the page whether WeChat is installed, replying {"isWxInstalled":"1"} or
 * {"isWxInstalled":"0"}. The check uses DisplayUtils.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import ui.DisplayUtils;

/**
 * 获取微信是否安装的key值
 */
public class GetWxInstalledKey extends BaseJavaScriptInterface {

    private static final String IS_WXINSTALLED = "isWxInstalled";

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        super.onEventAction(showWebView, jsName, jsInfo);
        boolean isWxAppInstalled = DisplayUtils.isWxAppInstalled(showWebView.getContext());
        final JSONObject jsonObject = new JSONObject();
        try {
            // The value is sent as the text "1" or "0", not as a JSON boolean.
            jsonObject.put(IS_WXINSTALLED, isWxAppInstalled ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is posted to the WebView's thread, not sent from the bridge call's thread.
        showWebView.post(() -> {
            onActionCallBack(jsonObject);
        });
    }
}
