/*
 * Single-method contract that ReceiveWxShareData calls on the view's thread with the page's parsed
 * JSON and the chosen scene.
 */
package com.evtanix.componentbase.service;

import android.app.Activity;

import org.json.JSONObject;

/**
 * WeChat share, handed in by the host through ServiceFactory. scene is 0 for a chat and 1 for
 * moments.
 */
public interface IWxShareObject {
    void callWxShareData(Activity activity, JSONObject shareData, int scene);
}
