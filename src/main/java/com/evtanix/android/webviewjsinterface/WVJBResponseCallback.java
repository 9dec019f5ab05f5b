/*
 * T is the type the caller expects the page's answer to have.
 */
package com.evtanix.android.webviewjsinterface;

/**
 * Receives the page's answer to a call sent with WebviewJavaScriptBridgePlus.callHandler.
 */
public interface WVJBResponseCallback<T> {

    void onResult(T result);
}
