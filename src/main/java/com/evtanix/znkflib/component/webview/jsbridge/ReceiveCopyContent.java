/*
 * Copies text from the page to the system clipboard. The clipboard service is looked up once, when
 * the object is built. Each call then replaces the primary clip with the payload's content.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import config.AppConfig;

import org.json.JSONObject;

/**
 * 复制内容到剪切板
 */
public class ReceiveCopyContent extends BaseJavaScriptInterface {


    private ClipboardManager clipboardManager;

    /**
     * Needs AppConfig's context to be set before this object is constructed, because the service
     * is fetched here and not on each call.
     */
    public ReceiveCopyContent() {
        clipboardManager = (ClipboardManager) AppConfig.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        super.onEventAction(showWebView, jsName, jsInfo);
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            // A missing content key copies an empty string, which still overwrites whatever the
            // clipboard held.
            String content = jsonObject.optString("content");
            ClipData clipData = ClipData.newPlainText("Label", content);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
