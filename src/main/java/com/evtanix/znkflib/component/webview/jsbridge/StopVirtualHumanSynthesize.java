/*
 * Stops virtual human audio at H5's request and replies with code 0 and audioStop true.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import audio.VirtualHumanAudioHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制停止虚拟人播放
 */

public class StopVirtualHumanSynthesize extends BaseJavaScriptInterface {
    private static final String TAG = "StopVirtualHumanSynthesize";

    private JSONObject getJson() {
        // 回传给H5的停止结果
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            jsonObject.put("audioStop", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        super.onEventAction(webView, eventName, data);
        // Stop runs before the reply, so H5 hears of the stop only after it has happened. The
        // payload is only logged.
        VirtualHumanAudioHelper.stop();
        ZnkfLog.d(TAG, "stopVirtualHumanSynthesize callBack to h5 = " + data);
        onActionCallBack(getJson());
    }
}
