/*
 * Forwards a page's request to open a client page, passing the raw payload to the host's jump
 * callback; with no callback registered the request is ignored.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.AppConfig;

/**
 * 打开客户端指定页面
 */
public class OpenClientSpecificPage extends BaseJavaScriptInterface {

    private static final String TAG = "OpenClientSpecificPage";

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        super.onEventAction(showWebView, jsName, jsInfo);
        ZnkfLog.d(TAG, "openClientSpecificPage invoke success, data = " + jsInfo);
        // The payload is not parsed here; the host callback interprets jsInfo itself.
        if (AppConfig.getInstance().getJumpCallBack() != null) {
            AppConfig.getInstance().getJumpCallBack().callClientJump(showWebView.getContext(), jsInfo);
        }
    }
}
