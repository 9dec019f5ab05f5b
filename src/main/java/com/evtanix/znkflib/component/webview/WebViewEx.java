/*
 * Each view registers itself with the single bridge in its constructor. ExWebViewClient tells that
 * bridge when a page finishes loading. ExWebChromeClient adds nothing to WebChromeClient.
 */
package com.evtanix.znkflib.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;

/**
 * Base of the SDK's web views. Extending CompactWebView loads the command registry; each new view
 * exposes the bridge to its page as window.android and becomes the view the bridge serves. Its
 * page client injects the bridge script when a page has loaded.
 */
public class WebViewEx extends CompactWebView {

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The order of these two calls is fixed: the view is exposed to its page first, and only
        // then made the view the bridge serves.
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(this);
        WebviewJavaScriptBridge.getInstance().onWebviewShow(this);
    }

    /**
     * An inner, non-static class, so each client is created from a WebViewEx instance.
     */
    public class ExWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This notice only reaches the bridge when ExWebViewClient is the client set on the
            // view.
            WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
        }
    }

    public class ExWebChromeClient extends WebChromeClient {
    }
}
