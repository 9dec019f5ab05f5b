/*
 * Per-WebView bridge that handles both directions. JavaScript-to-Java calls arrive through the
 * "android" object registered in the constructor and go to reflectively created, cached
 * JavaScriptInterface handlers. callHandler sends Java-to-JavaScript messages and keeps each
 * response callback under a generated id until JavaScript answers. onActionEvent treats a queue
 * whose entries carry a handlerName as calls; failing that, it matches entries with a responseId
 * to stored callbacks. Outgoing JSON is escaped and passed to _handleMessageFromObjC on the main
 * thread. onWebviewPageLoadFinish injects the asset script and resets handlers, and
 * onWebviewPageRemove resets them and detaches the WebView.
 */
package com.evtanix.android.webviewjsinterface;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewJavaScriptBridgePlus extends JavaScriptInterfaceFactory {

    public final static String NATIVE_ACTION_NAME = "jsBridge";
    public final static String JSFILE_NAME = "HXWebViewJavascriptBridge.js";

    /**
     * Read from assets on the first successful page-load call, then reused for every later page of
     * this WebView.
     */
    private String mJsString = null;
    /**
     * Set once by the constructor and set to null by onWebviewPageRemove, after which every entry
     * point returns early.
     */
    private WebView mWebView;
    /**
     * One handler per handler name, created on demand and emptied by clearInterfaces.
     */
    private Hashtable<String, JavaScriptInterface> mJSInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
    /**
     * Pre-incremented per callback-bearing send, so ids start at java_cb_1 and do not repeat
     * within one instance.
     */
    private long uniqueId = 0;
    /**
     * Created on the first callHandler with a callback; entries stay in the map after they are
     * answered.
     */
    private Map<String, WVJBResponseCallback> responseCallbacks = null;
    /**
     * Shared main-looper Handler for posting scripts from background threads; clearInterfaces
     * cancels its queue and discards it.
     */
    private Handler mCallbackHandler = null;

    /**
     * The JavaScript interface is registered immediately; onWebviewPageLoadFinish must still be
     * called to inject the bridge script.
     */
    public WebviewJavaScriptBridgePlus(WebView webView) {
        super();
        mWebView = webView;
        addJavascriptInterface();
    }

    public class MessageStruct {
    	public String methodName;
    	public String callbackID;
    	public String messageData;
		/**
		 * messageData holds the raw data string of an incoming call; msgData holds an outgoing
		 * payload or a response value of any JSON type.
		 */
		public Object msgData;
	}

	/**
	 * Copies only non-null fields; the first callHandler("getToken", null, cb) yields an object
	 * with callbackId java_cb_1 and handlerName getToken and no responseData.
	 */
	private JSONObject message2JSONObject(MessageStruct message) {
        JSONObject jo = new JSONObject();
        try {
            if(message.callbackID != null) {//call handle data的负载
                jo.put("callbackId", message.callbackID);
            }
            if(message.msgData != null) {
                jo.put("responseData", message.msgData);
            }
            if(message.methodName != null) {
                jo.put("handlerName", message.methodName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

	/**
	 * Entries with an empty or missing handlerName are skipped, so a pure response queue parses to
	 * an empty list.
	 */
	private ArrayList<MessageStruct> parseMessageQueue(String message) {
		if(message == null) {
			return null;
		}
		ArrayList<MessageStruct> list = new ArrayList<MessageStruct>();
		try {
			JSONArray messages = new JSONArray(message);
			for(int index=0; index < messages.length(); index++) {
				JSONObject msgJSON = messages.getJSONObject(index);
				if (msgJSON == null) {
					continue;
				}
				MessageStruct messageStruct = new MessageStruct();
				messageStruct.methodName = msgJSON.optString("handlerName");
				messageStruct.callbackID = msgJSON.optString("callbackId");
				messageStruct.messageData = msgJSON.optString("data");
				if(TextUtils.isEmpty(messageStruct.methodName)) {
					continue;
				}
				list.add(messageStruct);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

    //解析数据返回的负载数据
    private ArrayList<MessageStruct> parseResponseQueue(String response) {
        // Reads responseId and responseData; for example
        // [{"responseId":"java_cb_1","responseData":5}] yields one entry whose msgData is the
        // Integer 5.
        if(TextUtils.isEmpty(response)) {
            return null;
        }
        ArrayList<MessageStruct> list = new ArrayList<MessageStruct>();
        try {
            JSONArray messages = new JSONArray(response);
            for(int index=0; index<messages.length(); index++) {
                JSONObject msgJSON = messages.getJSONObject(index);
                if (msgJSON == null) {
                    continue;
                }
                MessageStruct messageStruct = new MessageStruct();
                messageStruct.callbackID = msgJSON.optString("responseId");
                messageStruct.msgData = msgJSON.opt("responseData");
                // Entries without a responseId cannot be matched to a callback and are dropped.
                if(TextUtils.isEmpty(messageStruct.callbackID)) {
                    continue;
                }
                list.add(messageStruct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Besides releasing each handler, it cancels every script still queued for the main thread.
     */
    private void clearInterfaces() {
		if(mJSInterfaceMappingCache == null || mJSInterfaceMappingCache.isEmpty()) {
			return;
		}
		for(String methodName : mJSInterfaceMappingCache.keySet()) {
			JavaScriptInterface javaScriptInterface = mJSInterfaceMappingCache.get(methodName);
			if(javaScriptInterface != null) {
				javaScriptInterface.onInterfaceRemoved();

			}
		}
		mJSInterfaceMappingCache.clear();
        //清空handler的队列
        if(mCallbackHandler != null) {
            mCallbackHandler.removeCallbacksAndMessages(null);
            mCallbackHandler = null;
        }
	}

	/**
	 * Registered as "android", the name the injected script must use to reach onActionEvent.
	 */
	public void addJavascriptInterface() {
		if (mWebView == null) {
			return;
		}
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void onActionEvent(String messageQueueString) {
                // Forwards to this instance, so each WebView's messages reach only its own bridge.
                WebviewJavaScriptBridgePlus.this.onActionEvent(messageQueueString);
            }
		}, "android");
	}
    /**
     * Same lookup as the singleton bridge: cache first, then reflection on the class name from the
     * inherited mJavaScriptInterfaces table, caching only successes.
     */
    private JavaScriptInterface getJavaScriptInterface(MessageStruct messageStruct) {
		if(messageStruct == null) {
			return null;
		}

		JavaScriptInterface javaScriptInterface = mJSInterfaceMappingCache.get(messageStruct.methodName);
		if(javaScriptInterface != null) {
			return javaScriptInterface;
		}

		try {
			Class<?> clazz = Class.forName(mJavaScriptInterfaces.get(messageStruct.methodName));
			javaScriptInterface = (JavaScriptInterface)clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (Exception e) {

        }
		if (javaScriptInterface == null) {
			return null;
		}
		mJSInterfaceMappingCache.put(messageStruct.methodName, javaScriptInterface);
		return javaScriptInterface;
	}

	/**
	 * Expects already escaped text, which is placed inside a single-quoted argument to
	 * _handleMessageFromObjC.
	 */
	public void loadJavascript(WebView webView, String javascript) {
        if (webView == null || TextUtils.isEmpty(javascript)) {
            return;
        }
		webView.evaluateJavascript("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('" + javascript + "')", null);
    }

    /**
     * Quietly drops outgoing messages after the WebView has been detached.
     */
    private void evaluateJavascript(String javascript) {
        if (mWebView == null) {
            return;
        }
		// 切换到主线程执行
		loadJavascriptOnMainThread(mWebView, javascript);
	}

	/**
	 * Runs the script directly on the main thread; from any other thread it posts a CallbackTask
	 * to the shared main-looper Handler.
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
			mCallbackHandler.post(new CallbackTask(webView,javascript));
		}
	}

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
     * Called from the page through the registered "android" object, normally on a WebView binder
     * thread.
     */
    @JavascriptInterface
    public void onActionEvent(String message) {
        if(message == null) {
            return;
        }
        if(mWebView == null) {
            return;
        }

        ArrayList<MessageStruct> messages = parseMessageQueue(message);
        // A queue with at least one valid handlerName is handled only as calls; responses are
        // looked for only when that parse yields nothing.
        if(messages != null && messages.size() > 0) {//call js call java
            for (int index=0; index < messages.size(); index++) {
                MessageStruct messageStruct = messages.get(index);
                JavaScriptInterface javaScriptInterface = getJavaScriptInterface(messageStruct);
                if(javaScriptInterface != null) {
                    // With no callback id the handler gets the four-argument call, which also
                    // records the handler name; otherwise it gets the three-argument call with the
                    // id.
                    if (messageStruct.callbackID == null || "".equals(messageStruct.callbackID)) {
                        javaScriptInterface.onEventAction(mWebView,
                                messageStruct.callbackID, messageStruct.methodName, messageStruct.messageData);
                    } else {
                        javaScriptInterface.onEventAction(mWebView,
                                messageStruct.callbackID, messageStruct.messageData);
                    }
                }
            }
        } else {//call java data return
            ArrayList<MessageStruct> responseArray = parseResponseQueue(message);
            if(responseArray != null && responseArray.size() > 0 && responseCallbacks != null) {
                for (int index=0; index<responseArray.size(); index++) {
                    MessageStruct messageStruct = responseArray.get(index);
                    // Ids come from sendData, so a responseId such as java_cb_1 finds the callback
                    // stored by the first callHandler; unknown ids are ignored.
                    WVJBResponseCallback responseCallback = responseCallbacks.get(messageStruct.callbackID);
                    if(responseCallback != null) {
                        responseCallback.onResult(messageStruct.msgData);
                    }
                }
            }

        }
    }

    /**
     * Call after each page finishes loading: it injects the bridge script and resets handlers from
     * the previous page.
     */
    public void onWebviewPageLoadFinish() {
        if(mWebView == null) {
            return;
        }
        Context context = mWebView.getContext();
        // available() sizes the buffer and one read() fills it; the bytes are decoded with the
        // platform default charset.
        if(mJsString == null) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open(JSFILE_NAME);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                mJsString = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(mJsString)) {
            return;
        }
        // Resetting first stops old handlers and queued scripts from answering into the new page.
        clearInterfaces();
		mWebView.evaluateJavascript(mJsString, null);
    }


    /**
     * After this the instance stays inert; a new instance is needed to attach another WebView.
     */
    public void onWebviewPageRemove() {
        clearInterfaces();
        mWebView = null;
    }

    /**
     * The callback is stored under a new id only when non-null; a null callback sends the message
     * without expecting an answer.
     */
    public <T> void callHandler(String handlerName, Object data, WVJBResponseCallback<T> responseCallback) {
        sendData(handlerName, data, responseCallback);
    }

    private void sendData(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        // Stops only when there is neither a payload nor a handler name; either one alone is
        // enough to send.
        if (data == null && (handlerName == null || handlerName.length() == 0)) {
            return;
        }

        MessageStruct message = new MessageStruct();
        if (data != null) {
            message.msgData = data;
        }

        if (responseCallback != null) {
            // Pre-increment makes the first id java_cb_1, the second java_cb_2, and so on.
            String callbackID = "java_cb_"+(++uniqueId);
            if (responseCallbacks == null) {
                responseCallbacks = new HashMap<String, WVJBResponseCallback>();
            }
            responseCallbacks.put(callbackID, responseCallback);
            message.callbackID = callbackID;
        }
        if (handlerName != null) {
            message.methodName = handlerName;
        }
        JSONObject jo = message2JSONObject(message);
        // Escaping is required because loadJavascript wraps the JSON text in single quotes without
        // further quoting.
        evaluateJavascript(escapeString(jo.toString()));
    }

    // 转义后才能放入单引号包裹的JS字符串中
    private String escapeString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example it's becomes it\'s.
        return str.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\f", "\\f")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


}
