/*
 * Logs the call and lets the base class handle it. It then parses the data and posts the share to
 * the view's thread. ServiceFactory is asked for the share object only when the posted task runs,
 * so a host that sets one later is still used.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.componentbase.ServiceFactory;
import com.evtanix.znkflib.support.log.ZnkfLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收微信分享数据
 * Hands the page's share data to the host's WeChat share object (ServiceFactory), with the
 * target scene from data.scene (0 chat, 1 moments; 0 when absent). Malformed JSON shares nothing.
 */
public class ReceiveWxShareData extends BaseJavaScriptInterface {
    private static final String TAG = "ReceiveWxShareData";
    private static final String SCENE = "scene";

    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        ZnkfLog.d(TAG, "receiveWxShareData invoke success, data = " + data);
        // The base handling runs before parsing, so it happens even when the JSON is malformed.
        super.onEventAction(webView, eventName, data);
        try {
            JSONObject shareJson = new JSONObject(data);
            // A missing or unconvertible scene gives 0; for example, {"scene":1} gives 1 and {}
            // gives 0.
            int scene = shareJson.optInt(SCENE, 0);
            // Runs on the WebView's thread; the share needs the Activity the page is shown in.
            webView.post(() -> ServiceFactory.getInstance().getWxShareObject()
                    .callWxShareData((Activity) webView.getContext(), shareJson, scene));
        } catch (JSONException e) {
            // A parse failure is only printed, and no share task is posted.
            e.printStackTrace();
        }
    }
}
