/*
 * Mutes or unmutes the virtual human's voice on request from the page. The shared player's volume
 * is set to 0 or 1 on both channels, and the muted flag in VirtualHumanAudioHelper is updated to
 * match.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import audio.VirtualHumanAudioHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制虚拟人声音是否静音
 */
public class MuteVirtualHumanVoice extends BaseJavaScriptInterface {
    private static final String TAG = "MuteVirtualHumanVoice";
    private static final String IS_MUTE = "isMute";

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d(TAG, "muteVirtualHumanVoice invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        // The default "" means malformed JSON or a missing isMute falls through to the unmute
        // branch.
        String mute = "";
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            mute = jsonObject.optString(IS_MUTE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the text "true" mutes; a JSON boolean true also matches, since optString turns it
        // into "true". Anything else, such as "1", unmutes.
        if (TextUtils.equals(String.valueOf(true), mute)){
            //mute
            VirtualHumanAudioHelper.getPlayer().setVolume(0f, 0f);
            // The flag is stored alongside the volume so other code can tell the mute state.
            VirtualHumanAudioHelper.setMuted(true);
        }else{
            VirtualHumanAudioHelper.getPlayer().setVolume(1f, 1f);
            VirtualHumanAudioHelper.setMuted(false);
        }
    }
}
