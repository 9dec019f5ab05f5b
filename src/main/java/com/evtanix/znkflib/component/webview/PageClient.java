/*
 * Page client for BaseWebView. It shows the progress bar when a page starts and hides it when the
 * page finishes. It lets the view's UrlLoadingListener intercept navigation before the parent
 * client, and it cancels any load that hits an SSL certificate error.
 */
package com.evtanix.znkflib.component.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evtanix.znkflib.support.log.ZnkfLog;

public class PageClient extends WebViewEx.ExWebViewClient {

    private final BaseWebView webView;

    public PageClient(BaseWebView webView) {
        // The qualified super call supplies the enclosing WebViewEx instance that the inner
        // ExWebViewClient requires.
        webView.super();
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ZnkfLog.v("BaseWebView", "znkf webview onpagefinished");
        super.onPageFinished(view, url);
        BaseWebView.getProgressBar(webView).setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ZnkfLog.v("BaseWebView", "znkf webview onpagestarted");
        super.onPageStarted(view, url, favicon);
        BaseWebView.getProgressBar(webView).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ZnkfLog.v("BaseWebView", "znkf_shouldOverrideUrlLoading = " + url);
        boolean result = false;
        // The listener is read at each navigation, so one set after construction still takes
        // effect. True stops the load; false or no listener falls through to super.
        BaseWebView.UrlLoadingListener urlLoadingListener = BaseWebView.getUrlLoadingListener(webView);
        if (urlLoadingListener != null) {
            result = urlLoadingListener.shouldOverrideUrl(webView.getContext(), url);
        }
        if (result) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
