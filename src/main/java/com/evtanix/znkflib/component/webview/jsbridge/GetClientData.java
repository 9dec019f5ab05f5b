/*
 * Answers the page's request for client data. A request whose func_code is "1003" is answered
 * locally with the device id. Any other request is handed to the host's IClientCallBack on the
 * WebView's thread, and that host replies later through a WeakDataCallback. Both paths send back
 * the request JSON with the reply placed under "data", built by Utils.mergeJson.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.support.log.ZnkfLog;

import java.lang.ref.WeakReference;

import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import ui.DeviceIdUtil;

/**
 * 获取客户端基础信息
 */
public class GetClientData extends BaseJavaScriptInterface {

    private static final String TAG = "GetClientData";
    private static final String FUNC_CODE = "func_code";
    private static final String UID_CODE = "1003";

    @Override
    public void onEventAction(final WebView showWebView, String jsName, final String jsInfo) {
        ZnkfLog.d(TAG, "getClientData invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        // A handled "1003" request returns here, so the host callback never sees it.
        if (onInterceptEvent(showWebView, jsInfo)) {
            return;
        }
        // If the host registered no callback, the request gets no reply at all.
        final IClientCallBack callBack = AppConfig.getInstance().getClientCallBack();
        if (callBack != null) {
            showWebView.post(new Runnable() {
                @Override
                public void run() {
                    callBack.call(showWebView.getContext(), jsInfo, new WeakDataCallback(GetClientData.this, jsInfo));
                }
            });
        }
    }

    /**
     * Malformed JSON or any func_code other than "1003" returns false, so the request goes on to
     * the host callback.
     */
    private boolean onInterceptEvent(WebView showWebView, String jsInfo) {
        boolean intercept = false;
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            String funcCode = jsonObject.optString(FUNC_CODE);
            if (UID_CODE.equals(funcCode)) {
                intercept = true;
                callBackUID(showWebView, jsInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return intercept;
    }

    /**
     * If the put fails, the reply is still sent, with data as the empty object {}.
     */
    private void callBackUID(WebView showWebView, String jsInfo) {
        JSONObject idValue = new JSONObject();
        try {
            String deviceId = DeviceIdUtil.getDeviceId(showWebView.getContext());
            idValue.put("id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = idValue.toString();
        showWebView.post(() -> onActionCallBack(Utils.mergeJson(jsInfo, data)));
    }

    /**
     * Holds the interface only weakly, so a host that keeps this callback does not keep the
     * interface alive. A reply arriving after the interface has been collected is silently
     * dropped.
     */
    public static class WeakDataCallback implements IClientCallBack.DataCall {

        public WeakReference<BaseJavaScriptInterface> jsInterface;

        public String requestJson;

        public WeakDataCallback(BaseJavaScriptInterface jsInterface, String json) {
            this.jsInterface = new WeakReference<>(jsInterface);
            this.requestJson = json;
        }

        @Override
        public void call(String data) {
            if (jsInterface.get() != null) {
                jsInterface.get().onActionCallBack(Utils.mergeJson(requestJson, data));
            }
        }
    }

    public static class Utils {

        /**
         * Copies frontJson and stores backJson under "data", replacing any existing "data" key.
         * Example: front {"func_code":"1001"} and back {"name":"a"} give
         * {"func_code":"1001","data":{"name":"a"}}. An unparseable frontJson returns null. An
         * unparseable backJson returns the copy without "data".
         */
        public static JSONObject mergeJson(String frontJson, String backJson) {
            JSONObject result = null;
            try {
                result = new JSONObject(frontJson);
                JSONObject dataJson = new JSONObject(backJson);
                result.put("data", dataJson);
                ZnkfLog.d(TAG, "getClientData callBack to h5 = " + result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
