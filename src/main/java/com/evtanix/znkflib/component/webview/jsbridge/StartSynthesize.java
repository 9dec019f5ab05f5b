/*
 * Speaks the H5-provided result text through a speech synthesizer, but only when AppConfig has
 * voice enabled. Anything the synthesizer reports as playing is stopped first.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.AppConfig;

import speech.synthesis.SpeechSynthesizer;
import speech.synthesis.SpeechSynthesizerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字转化为语音
 */

public class StartSynthesize extends BaseJavaScriptInterface {
    private static final String TAG = "StartSynthesize";
    private static final String KEY_RESULT = "result";

    /**
     * The caller rules out empty data. Malformed JSON or a missing result key yields an empty
     * string, which is still passed to speak.
     */
    private String parseJsMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optString(KEY_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        ZnkfLog.d(TAG, "startSynthesize invoke success, data = " + data);
        super.onEventAction(webView, eventName, data);
        // With no WebView or no payload, nothing is spoken.
        if (webView == null || TextUtils.isEmpty(data)) {
            return;
        }

        // The synthesizer is created and driven on the UI thread via the WebView's post. Any
        // exception there is only logged.
        webView.post(() -> {
            try {
                if (AppConfig.getInstance().isVoiceEnabled()) {
                    SpeechSynthesizer speaker = new SpeechSynthesizerFactory().create(webView.getContext());
                    if(speaker.isPlaying()){
                        speaker.stop();
                    }
                    speaker.speak(parseJsMessage(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
