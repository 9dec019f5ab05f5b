/*
 * Chrome client for BaseWebView that drives its progress bar from page progress and hands
 * file-chooser requests to the bus as FileChooserEvent.
 */
package com.evtanix.znkflib.component.webview;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import event.FileChooserEvent;

public class ChromeClient extends WebViewEx.ExWebChromeClient {

    private final BaseWebView webView;

    public ChromeClient(BaseWebView webView) {
        // ExWebChromeClient is an inner class of WebViewEx, so its constructor needs an enclosing
        // instance, which the web view being served supplies.
        webView.super();
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        BaseWebView.getProgressBar(webView).setProgress(newProgress);
        if (newProgress >= 100) {
            BaseWebView.getProgressBar(webView).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true means the FileChooserEvent handler owns filePathCallback and must answer
        // it.
        FileChooserEvent e = new FileChooserEvent(filePathCallback, null);
        VoiceAssistantBus.getDefault().post(e);
        return true;
    }

}
