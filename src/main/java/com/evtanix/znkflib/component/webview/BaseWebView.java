/*
 * Base web view that configures settings, attaches PageClient and ChromeClient, routes downloads
 * to a DownloadPopup and overlays a 3dp ProgressBar. The two clients reach the progress bar and
 * the UrlLoadingListener through the static accessors at the end, so both fields are shared
 * between this view and its clients.
 */
package com.evtanix.znkflib.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import ui.DisplayUtils;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.view.ProgressBar;

import app.download.ui.DownloadPopup;

public class BaseWebView extends WebViewEx {

    /**
     * Optional; when null, PageClient passes every URL on to the default handling.
     */
    public UrlLoadingListener urlLoadingListener;
    public ProgressBar progressBar;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public interface UrlLoadingListener {

        /**
         * @param context 上下文
         * @param url     url地址
         * @return false, 交给父类处理, true 为拦截
         */
        boolean shouldOverrideUrl(Context context, String url);
    }

    public void setUrlLoadingListener(UrlLoadingListener urlLoadingListener) {
        this.urlLoadingListener = urlLoadingListener;
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initSettings runs in the constructor, so the clients and the progress bar exist before
        // any load call.
        initSettings(context, attrs);
    }

    public final void initSettings(Context context, AttributeSet attributeSet) {
        setHorizontalScrollBarEnabled(false);//禁止横向显示滚动条
        WebSettings settings = getSettings();
        // getSettings below returns null when the platform call throws, so settings are applied
        // only when it succeeds.
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            // Fixed at 100 percent, so page text ignores the system font-size setting.
            settings.setTextZoom(100);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebViewClient(new PageClient(this));
        setWebChromeClient(new ChromeClient(this));
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> handleDownload(url, userAgent, contentDisposition, mimeType, contentLength));
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        progressBar = new ProgressBar(getContext());
        // Full width and 3dp high, converted to pixels by DisplayUtils.dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp(getContext(), 3));
        addView(progressBar, params);
    }

    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadPopup downloadPopup = new DownloadPopup(this, url);
        downloadPopup.toggle();
    }

    @Override
    public void destroy() {
        // The JavaScript bridge is told the page is gone before the WebView is torn down.
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(this);
        super.destroy();
    }

    @Override
    public WebSettings getSettings() {
        WebSettings settings = null;
        // Any exception from the platform is printed and turned into a null result, which callers
        // must check.
        try {
            settings = super.getSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    public static ProgressBar getProgressBar(BaseWebView webView) {
        return webView.progressBar;
    }

    public static UrlLoadingListener getUrlLoadingListener(BaseWebView webView) {
        return webView.urlLoadingListener;
    }
}
