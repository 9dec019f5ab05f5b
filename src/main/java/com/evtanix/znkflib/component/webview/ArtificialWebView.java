/*
 * Web view that gives its page a JavaScript object named imJsObj; calling imJsObj.onExit from the
 * page posts two BackEvent tags on VoiceAssistantBus.
 */
package com.evtanix.znkflib.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import event.BackEvent;

public class ArtificialWebView extends BaseWebView {
    public ArtificialWebView(Context context) {
        this(context, null);
    }

    public ArtificialWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtificialWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The bridge is added in the constructor, so it is in place before any page is loaded into
        // the view.
        addJsInterface();
    }

    public final void addJsInterface() {
        ExitBridge exitBridge = new ExitBridge();
        this.addJavascriptInterface(exitBridge, "imJsObj");
    }

    public class ExitBridge {
        @JavascriptInterface
        public void onExit(String str) {
            ZnkfLog.d("ArtificialWebView","退出示例人工客服 = " + str);
            // The order is fixed: remove_second_webview is posted before show_bottom_layout. The
            // string argument is only logged.
            VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new
                    String[]{"remove_second_webview"});
            VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new
                    String[]{"show_bottom_layout"});
        }
    }
}
