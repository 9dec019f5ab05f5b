/*
 * Base handler for a bridged JavaScript call. onEventAction records the calling WebView (held
 * softly), the callback id and, on one overload, the handler name. A later
 * onActionCallBack(result) wraps these into a JSON response, escapes it and evaluates it in the
 * page through window.WebViewJavascriptBridge._handleMessageFromObjC. Responses produced off the
 * main thread are posted to a main-looper Handler that is created on first need.
 * onInterfaceRemoved drops the WebView reference, pending posts and the callback id, so
 * onActionCallBack does nothing until the next onEventAction.
 */
package com.evtanix.android.webviewjsinterface;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJavaScriptInterface implements JavaScriptInterface {

    private static final String TAG = "BaseJavaScriptInterface";
    
    /**
     * Held softly so this handler does not by itself keep the WebView alive. onActionCallBack and
     * onInterfaceRemoved both synchronize on this reference object.
     */
    private SoftReference<WebView> mWebViewRef = null;
    /**
     * Overwritten by every onEventAction, so a response always answers the most recent call this
     * instance received.
     */
    private String mCallBackId = null;
    /**
     * Set only by the four-argument onEventAction; the three-argument overload leaves the earlier
     * value, or null, in place.
     */
    private String mHandlerName = null;
    /**
     * Created on the first off-main-thread response and reused for later posts until
     * onInterfaceRemoved discards it.
     */
    private Handler mCallbackHandler = null;
    
    /**
     * Makes text safe to place inside the single-quoted JavaScript literal that loadJavascript
     * builds; null and empty strings come back unchanged.
     */
    private String escapeString(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Backslashes are doubled first so the backslashes added by the later replacements are
            // not doubled again; for example a"b becomes a\"b, not a\\"b.
            return str.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("'", "\\'").replace("\n", "\\n")
                    .replace("\r", "\\r").replace("\f", "\\f")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        return str;
    }

    /**
     * Expects text already escaped by escapeString, because it is spliced between single quotes
     * with no further quoting.
     */
    public void loadJavascript(WebView webView, String javascript) {
        if (webView == null || TextUtils.isEmpty(javascript)) {
            Log.e(TAG, "loadJavascript --> webView == null || TextUtils.isEmpty(javascript)");
            return;
        }
        // The prefix javascript: is part of the evaluated source, and the second argument null
        // means the script's result is ignored.
        webView.evaluateJavascript("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('" + javascript + "')", null);
    }

    /**
     * Runs the script at once on the main thread, otherwise queues it there; WebView methods must
     * be called on the UI thread.
     */
    public void loadJavascriptOnMainThread(WebView webView, String javascript) {
        if (webView == null || TextUtils.isEmpty(javascript)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadJavascript(webView, javascript);
        } else {
            if (mCallbackHandler == null) {
                mCallbackHandler = new Handler(Looper.getMainLooper());
            }
            // The task keeps a strong reference to the WebView until the main looper runs it or
            // onInterfaceRemoved removes it.
            mCallbackHandler.post(new CallbackTask(webView,javascript));
        }
    }

    /**
     * Carries one WebView and script from a background thread to the main looper and then calls
     * loadJavascript on the outer instance.
     */
    public class CallbackTask implements Runnable {
        private WebView mWebView;
        private String mJavascript;

        public CallbackTask(WebView mWebView, String mJavascript) {
            this.mWebView = mWebView;
            this.mJavascript = mJavascript;
        }

        @Override
        public void run() {
            loadJavascript(mWebView, mJavascript);
        }
    }

    /**
     * Returns silently when no call has been recorded or the WebView was already collected or
     * released.
     */
    @Override
    public void onActionCallBack(Object result) {
        // 通过SoftReference来检查调用的WebView是否已经被回收
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            synchronized (mWebViewRef) {
                JSONObject messageJson = new JSONObject();
                String message = null;
                try {
                    // responseId carries the caller's callback id so the page can match the
                    // answer; org.json drops a key whose value is null, so a null result leaves
                    // out responseData.
                    messageJson.put("responseId", mCallBackId);
                    messageJson.put("handlerName", mHandlerName);
                    messageJson.put("responseData", result);
                    message = messageJson.toString();
                    // Escaping runs on the finished JSON text; {"responseData":"it's"} becomes
                    // {\"responseData\":\"it\'s\"}, which the JavaScript literal decodes back to
                    // the original.
                    message = escapeString(message);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Checked again because the referent can be collected, or cleared by
                // onInterfaceRemoved, after the first check.
                if (message != null && mWebViewRef != null && mWebViewRef.get() != null){
                    WebView webView = mWebViewRef.get();
                    if(webView != null){
                        loadJavascriptOnMainThread(webView, message);
                    }
                }
            }
        }
    }

    /**
     * Records the call context only when a WebView is given; a null WebView keeps the previous
     * context.
     */
    @Override
    public void onEventAction(WebView webView, String callbackId, String methodName, String messageData) {
        if(webView != null) {
            mWebViewRef = new SoftReference<WebView>(webView);
            mCallBackId = callbackId;
            mHandlerName = methodName;
        }
    }

    /**
     * Requires both a WebView and a non-null callback id; mHandlerName is left as it was.
     */
    @Override
    public void onEventAction(WebView webView, String callbackId, String messageData) {
        if (webView != null && callbackId != null) {
            mWebViewRef = new SoftReference<WebView>(webView);
            mCallBackId = callbackId;
        }
    }

    /**
     * Called by the bridges when handlers are reset, such as on page load or page removal.
     */
    @Override
    public void onInterfaceRemoved() {
        if (mWebViewRef != null) {
            synchronized (mWebViewRef) {
                mWebViewRef.clear();
                mWebViewRef = null;
            }
        }
        // 清空Handler的队列
        if (mCallbackHandler != null) {
            // Passing null removes every queued CallbackTask, so no response from the old page
            // reaches the WebView.
            mCallbackHandler.removeCallbacksAndMessages(null);
            mCallbackHandler = null;
        }
        mCallBackId = null;
    }

    public String getInterfaceVersion() {
        return JavaScriptInterfaceFactory.DEFAULT_INTERFACE_VERSION;
    }

}
