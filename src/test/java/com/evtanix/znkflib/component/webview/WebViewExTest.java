package com.evtanix.znkflib.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.android.webviewjsinterface.JavaScriptInterfaceFactory;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewExTest {

    @Test
    public void newViewRegistersCommandsAndExposesTheBridgeAndInjectsTheScriptWhenLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebViewEx view = new WebViewEx(context, null, 0);
        assertEquals("com.evtanix.znkflib.component.webview.jsbridge.GetClientData",
                JavaScriptInterfaceFactory.mJavaScriptInterfaces.get("getClientData"));
        assertNotNull(shadowOf(view).getJavascriptInterface("android"));

        view.setWebViewClient(view.new ExWebViewClient());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://page.test/");

        String script;
        try (InputStream in = context.getAssets().open(WebviewJavaScriptBridge.JSFILE_NAME)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(script.contains("window.WebViewJavascriptBridge = {"));
        assertEquals(script, shadowOf(view).getLastEvaluatedJavascript());
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(view);
    }
}
