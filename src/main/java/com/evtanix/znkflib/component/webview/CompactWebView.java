/*
 * Registers a fixed table of JavaScript bridge names in the shared map of
 * JavaScriptInterfaceFactory, and otherwise behaves as a plain WebView. Each name is paired with
 * the class name of a handler in the jsbridge package. The table is filled by a static
 * initializer, so it is in place once this class is initialized. The language guarantees that
 * happens before the first instance of any subclass is constructed. Constructors and the touch and
 * over-scroll overrides all delegate unchanged to WebView, so subclasses get stock WebView
 * behaviour plus these registrations.
 */
package com.evtanix.znkflib.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.JavaScriptInterfaceFactory;

/**
 * Abstract, so only subclasses are instantiated; the first subclass instance created is enough to
 * run the registration block below.
 */
public abstract class CompactWebView extends WebView {
    static {
        //注册js桥
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startSynthesize", "com.evtanix.znkflib.component.webview.jsbridge.StartSynthesize");
        // Keys are the names the page side uses and values are fully qualified class-name strings,
        // not class references, so a renamed or moved handler class is not caught at compile time.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveQuestion", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveQuestion");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveSendStatus", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveSendStatus");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveRecommendTags", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveRecommendTags");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveWxShareData", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveWxShareData");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getClientData","com.evtanix.znkflib.component.webview.jsbridge.GetClientData");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changeToSocket","com.evtanix.znkflib.component.webview.jsbridge.ChangeToSocket");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("sendFlag", "com.evtanix.znkflib.component.webview.jsbridge.SendFlag");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getWxInstalledKey", "com.evtanix.znkflib.component.webview.jsbridge.GetWxInstalledKey");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientGoBack", "com.evtanix.znkflib.component.webview.jsbridge.ClientGoBack");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveCopyContent", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveCopyContent");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveNotUnderstandContent", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveNotUnderstandContent");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("receiveScreenshot", "com.evtanix.znkflib.component.webview.jsbridge.ReceiveScreenshot");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changePageClickable", "com.evtanix.znkflib.component.webview.jsbridge.ChangePageClickable");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changeInputViewClickable", "com.evtanix.znkflib.component.webview.jsbridge.ChangeInputViewClickable");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changeSettingClickable", "com.evtanix.znkflib.component.webview.jsbridge.ChangeSettingClickable");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changeRecommendHidden", "com.evtanix.znkflib.component.webview.jsbridge.ChangeRecommendHidden");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("showSDKInputRecommend", "com.evtanix.znkflib.component.webview.jsbridge.ShowSDKInputRecommend");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startVirtualHumanSynthesize", "com.evtanix.znkflib.component.webview.jsbridge.StartVirtualHumanSynthesize");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("stopVirtualHumanSynthesize", "com.evtanix.znkflib.component.webview.jsbridge.StopVirtualHumanSynthesize");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("muteVirtualHumanVoice", "com.evtanix.znkflib.component.webview.jsbridge.MuteVirtualHumanVoice");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("virtualHumanBack", "com.evtanix.znkflib.component.webview.jsbridge.VirtualHumanBack");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("openClientSpecificPage", "com.evtanix.znkflib.component.webview.jsbridge.OpenClientSpecificPage");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("reloadPageByClient", "com.evtanix.znkflib.component.webview.jsbridge.ReloadPageByClient");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("openShake", "com.evtanix.znkflib.component.webview.jsbridge.OpenShake");
    }


    /**
     * Each constructor only forwards to the matching WebView constructor; no settings, clients or
     * bridges are attached here.
     */
    public CompactWebView(Context context) {
        super(context);
    }

    public CompactWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pass-through: returns exactly what WebView returns for the same intercepted event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Same pass-through for events delivered to this view itself; no touch handling is added.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Forwards the new scroll position and clamp flags unchanged to WebView.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

}
