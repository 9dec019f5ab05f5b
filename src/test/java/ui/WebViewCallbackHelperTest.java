package ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewCallbackHelperTest {

    private static final String PREFIX = "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC(";

    /** Reads back the message a script hands to the bridge script. */
    private static JSONObject message(WebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String literal = script.substring(PREFIX.length(), script.length() - 1);
        return new JSONObject(new org.json.JSONArray("[" + literal + "]").getString(0));
    }

    @Test
    public void questionReachesThePageAsABridgeCallWithTheTextIntact() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        String question = "它\"说\"'好'\n</script>\u2028";
        WebViewCallbackHelper.callSendQuestion(webView, question, "voice_send");

        JSONObject message = message(webView);
        assertEquals("sendQuestion", message.getString("handlerName"));
        assertEquals(question, message.getJSONObject("responseData").getString("question"));
        assertEquals("voice_send", message.getJSONObject("responseData").getString("source"));
    }
}
