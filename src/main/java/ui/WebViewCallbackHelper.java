/*
 * Sends named events from native code to the web page. Each public method builds its payload as a
 * JSONObject and hands it to call. call wraps the handler name and the payload into one message,
 * quotes that message's JSON text as a string literal, and evaluates the bridge entry point with
 * it. The methods share no state, so they can be called in any order.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native-to-page calls. Each one reaches the page as a bridge call, the form the bridge script
 * (HXWebViewJavascriptBridge.js) runs through the handler the page registered under that name:
 * window.WebViewJavascriptBridge._handleMessageFromObjC({"handlerName":name,"responseData":data}).
 * Calls made off the main thread are posted to it; a null WebView sends nothing.
 */
public class WebViewCallbackHelper {

    public static void callTitleClick(WebView webView) {
        // The page gets an empty object, {}, as responseData.
        call(webView, "titleClick", new JSONObject());
    }

    /** The page is visible again, e.g. after the second page was closed. */
    public static void callPageShow(WebView webView) {
        call(webView, "pageShow", new JSONObject());
    }

    /** A second page covers this one. */
    public static void onSecondPageOpened(WebView webView) {
        call(webView, "pageHide", new JSONObject());
    }

    /** The back key, handed to the page's own history. */
    public static void callGoBack(WebView webView) {
        call(webView, "goBack", new JSONObject());
    }

    public static void callSendQuestion(WebView webView, String question, String source) {
        // org.json's put drops the key when the value is null, so a null question or source is
        // left out of the payload rather than sent as null.
        call(webView, "sendQuestion", object("question", question, "source", source));
    }

    /** A question with extra data (e.g. a bottom tag's addInfo). */
    public static void callSendQuestionData(WebView webView, JSONObject questionData, String source) {
        // questionData is nested as an object inside the payload, not as text.
        call(webView, "sendQuestionData", object("data", questionData, "source", source));
    }

    /** A question the sensitive-word filter changed; the page shows it without answering it. */
    public static void callFilteredQuestion(WebView webView, String question) {
        call(webView, "filteredQuestion", object("question", question));
    }

    public static void callDeleteQuestion(WebView webView, String question) {
        call(webView, "deleteQuestion", object("question", question));
    }

    /** The selected type of a not-understood question, as JSON text ({"question","type"}). */
    public static void sendQuestionType(WebView webView, String questionTypeJson) {
        // Text that is not valid JSON is only logged, and the page receives nothing.
        try {
            call(webView, "questionType", new JSONObject(questionTypeJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callSwitchStatus(WebView webView, boolean on, String switchName) {
        // status goes in as a JSON boolean, so the page gets true or false, not text.
        call(webView, "switchStatus", object("status", on, "type", switchName));
    }

    /** A click on a native control, for the page's statistics. */
    public static void sendClickEvent(WebView webView, String name, String type) {
        call(webView, "clickEvent", object("name", name, "type", type));
    }

    public static void reportTagClick(WebView webView, String statisticsId) {
        call(webView, "tagClick", object("id", statisticsId));
    }

    /** Asks the page to start an upload of the given kind ("img"). */
    public static void sendUploadRequest(WebView webView, String type) {
        call(webView, "uploadRequest", object("type", type));
    }

    public static void callSendFileUrl(WebView webView, String url, String fileName) {
        call(webView, "sendFileUrl", object("url", url, "name", fileName));
    }

    public static void callSendImgUrl(WebView webView, String url, String fileName) {
        call(webView, "sendImgUrl", object("url", url, "name", fileName));
    }

    /** Text for the human-agent conversation. */
    public static void sendManualContent(WebView webView, String content) {
        call(webView, "manualContent", object("content", content));
    }

    /** The page answers with alert("__znkfGWUI:" + userId), which Browser turns into a JsAlertEvent. */
    public static void requestUserId(WebView webView) {
        call(webView, "requestUserId", new JSONObject());
    }

    /** The screenshot of the given scene was saved to the gallery. */
    public static void notifyImageSaved(WebView webView, String scene) {
        call(webView, "imageSaved", object("scene", scene));
    }

    /**
     * Arguments must come in pairs, with a String key first; they are read from index 0 in steps
     * of 2. A JSONException from put, such as one for a non-finite double, is logged, and the
     * object built so far is returned, so the pairs after it are dropped.
     */
    private static JSONObject object(Object... keysAndValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                jsonObject.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static void call(final WebView webView, String handlerName, Object data) {
        if (webView == null) {
            return;
        }
        JSONObject message = object("handlerName", handlerName, "responseData", data);
        // quote turns the message into a JavaScript string literal, so the page function receives
        // a string holding JSON. For example, {"handlerName":"goBack","responseData":{}} arrives
        // as "{\"handlerName\":\"goBack\",\"responseData\":{}}". The leading javascript: is read
        // by the script engine as a statement label, so the call still runs.
        final String script = "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC("
                + JSONObject.quote(message.toString()) + ")";
        // evaluateJavascript has to run on the UI thread. Calls already on the main thread run at
        // once, with no post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            // Posted calls keep their order among themselves, but they may run after a later
            // direct call made from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(script, null));
        }
    }
}
