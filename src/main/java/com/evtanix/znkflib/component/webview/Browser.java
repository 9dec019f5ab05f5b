/*
 * Main web view with the same base settings as BaseWebView plus a user-agent suffix, and its own
 * page and chrome clients as inner classes. Page start and finish show and hide a 3dp progress
 * bar, and finish also posts PageFinishedEvent. Connection errors on the entrance first URL are
 * reported through LoadStatusListener as STATE_ERROR. Alerts prefixed "__znkfGWUI:" and
 * file-chooser requests become bus events, UrlLoadingListener can intercept navigation, and height
 * changes go to SizeChangedListener.
 */
package com.evtanix.znkflib.component.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ui.DisplayUtils;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.view.ProgressBar;

import config.AppConfig;

import event.PageFinishedEvent;
import event.JsAlertEvent;
import event.FileChooserEvent;

import app.download.ui.DownloadPopup;

public class Browser extends WebViewEx {

    public static final int STATE_NORMAL = 0; //正常状态
    public static final int STATE_ERROR = 1; //失败的状态

    /**
     * Each listener is optional and can be set any time after construction; a null one is skipped
     * wherever it would be called.
     */
    public UrlLoadingListener urlLoadingListener;
    public SizeChangedListener sizeChangedListener;
    public LoadStatusListener loadStatusListener;
    public ProgressBar progressBar;

    public Browser(Context context) {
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

    public interface SizeChangedListener {
        void onHeightChanged(int height, int oldHeight);
    }

    public interface LoadStatusListener {
        /**
         *
         * @param status {@link Browser#STATE_ERROR} {@link Browser#STATE_NORMAL}
         */
        void onLoadStatusChanged(int status);
    }

    public void setUrlLoadingListener(UrlLoadingListener urlLoadingListener) {
        this.urlLoadingListener = urlLoadingListener;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }


    public void setLoadStatusListener(LoadStatusListener loadStatusListener) {
        this.loadStatusListener = loadStatusListener;
    }

    public Browser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both steps run in the constructor, so the client callbacks can use progressBar without a
        // null check.
        initProgressBar();
        initSettings(context, attrs);
    }

    public final void initProgressBar() {
        progressBar = new ProgressBar(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp(getContext(), 3));
        addView(progressBar, layoutParams);
    }

    public final void initSettings(Context context, AttributeSet attributeSet) {
        setHorizontalScrollBarEnabled(false);//禁止横向显示滚动条
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setTextZoom(100);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            // Appends QsCommon_Android/2.9.0 to the platform user agent, so every request from
            // this view carries it.
            settings.setUserAgentString(settings.getUserAgentString() + " QsCommon_Android/2.9.0");
            // Compatibility mode lets a secure page load some insecure content, as the WebView
            // decides, instead of blocking all of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        // ViewClient and BrowserChromeClient are inner classes, so they reach this view's progress
        // bar and listeners through Browser.this.
        setWebViewClient(new ViewClient());
        setWebChromeClient(new BrowserChromeClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> handleDownload(url, userAgent, contentDisposition, mimeType, contentLength));
    }

    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadPopup downloadPopup = new DownloadPopup(this, url);
        downloadPopup.toggle();
    }

    @Override
    public void destroy() {
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(this);
        super.destroy();
    }

    @Override
    public WebSettings getSettings() {
        WebSettings settings = null;
        try {
            settings = super.getSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Only heights are forwarded, new then old. A change in width alone still produces a call,
        // with both values equal.
        if (sizeChangedListener != null) {
            sizeChangedListener.onHeightChanged(h, oh);
        }
    }

    public class ViewClient extends WebViewEx.ExWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            ZnkfLog.v("Browser", "znkf webview onpagefinished");
            super.onPageFinished(view, url);
            // Hiding on finish as well as at progress 100 means the bar is gone once a load ends,
            // even if progress never reached 100.
            getProgressBar(Browser.this).setVisibility(View.GONE);
            PageFinishedEvent pageFinishedEvent = new PageFinishedEvent();
            // A new PageFinishedEvent is posted on each call.
            VoiceAssistantBus.getDefault().post(pageFinishedEvent);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ZnkfLog.v("Browser", "znkf webview onpagestarted");
            super.onPageStarted(view, url, favicon);
            getProgressBar(Browser.this).setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ZnkfLog.v("Browser", "znkf_onReceivedError = " + error.getErrorCode());
            super.onReceivedError(view, request, error);
            // Returns early unless the request URL equals the entrance first URL from AppConfig;
            // any other failure is only logged.
            if (!request.getUrl().equals(AppConfig.getInstance().getEntranceInfo().getFirstUrl())) {
                return;
            }
            // Only connection, host-lookup and timeout errors count as STATE_ERROR; any other
            // error code on the first URL leaves the status unchanged.
            if (error.getErrorCode() == WebViewClient.ERROR_CONNECT || error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP || error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                if (Browser.getLoadStatusListener(Browser.this) != null) {
                    Browser.getLoadStatusListener(Browser.this).onLoadStatusChanged(STATE_ERROR);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ZnkfLog.v("Browser", "znkf_shouldOverrideUrlLoading = " + url);
            boolean result = false;
            // The listener decides first: true means it handled the URL and the WebView does not
            // navigate, while false or no listener falls through to the parent client's handling.
            UrlLoadingListener urlLoadingListener = Browser.getUrlLoadingListener(Browser.this);
            if (urlLoadingListener != null) {
                result = urlLoadingListener.shouldOverrideUrl(Browser.this.getContext(), url);
            }
            if (result) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older-platform form of the error callback with the same rules, with failingUrl
            // compared as a string.
            ZnkfLog.v("Browser", "znkf_onReceivedError = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!failingUrl.equals(AppConfig.getInstance().getEntranceInfo().getFirstUrl())) {
                return;
            }
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT) {
                if (Browser.getLoadStatusListener(Browser.this) != null) {
                    Browser.getLoadStatusListener(Browser.this).onLoadStatusChanged(STATE_ERROR);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, so a page with an SSL problem does not
            // load.
            handler.cancel();
        }
    }

    public class BrowserChromeClient extends WebViewEx.ExWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            getProgressBar(Browser.this).setProgress(newProgress);
            // Progress runs from 0 to 100. At 100 the bar is hidden, and onPageStarted shows it
            // again for the next load.
            if (newProgress >= 100) {
                getProgressBar(Browser.this).setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts starting with __znkfGWUI: act as a message channel: the marker is removed,
            // the rest is posted as JsAlertEvent, and no dialog is shown. For example,
            // __znkfGWUI:{"a":1} posts {"a":1}. replace strips every occurrence of the marker, not
            // only the leading one.
            if (!TextUtils.isEmpty(message) && message.startsWith("__znkfGWUI:")) {
                String gwui = message.replace("__znkfGWUI:", "");
                JsAlertEvent jsAlertEvent = new JsAlertEvent(gwui);
                VoiceAssistantBus.getDefault().post(jsAlertEvent);
                // Confirming the result lets the page's alert() call return, and returning true
                // tells the WebView the alert was handled here.
                result.confirm();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true claims the request. Whoever handles FileChooserEvent must then call
            // filePathCallback.onReceiveValue, with null to cancel, or the page cannot open a
            // chooser again.
            FileChooserEvent e = new FileChooserEvent(filePathCallback, null);
            VoiceAssistantBus.getDefault().post(e);
            return true;
        }

    }

    /**
     * Static accessors the inner clients use to read the fields of the outer Browser.
     */
    public static ProgressBar getProgressBar(Browser browser) {
        return browser.progressBar;
    }

    public static UrlLoadingListener getUrlLoadingListener(Browser browser) {
        return browser.urlLoadingListener;
    }

    public static LoadStatusListener getLoadStatusListener(Browser browser) {
        return browser.loadStatusListener;
    }

}
