/*
 * Process-wide singleton bridge that tracks one WebView at a time, held softly and set by
 * onWebviewShow. On page load it evaluates the bridge script, read once from assets, and
 * JavaScript then posts message queues to the "android" object that addJavascriptInterface
 * registers. Each queue is a JSON array of {handlerName, callbackId, data}, and each entry goes to
 * a JavaScriptInterface built by reflection from the inherited class-name table. Those handlers
 * are cached per handler name until the next page load or page removal. Incoming messages are
 * dropped while no WebView is shown.
 */
package com.evtanix.android.webviewjsinterface;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewJavaScriptBridge extends JavaScriptInterfaceFactory{
    public final static String NATIVE_ACTION_NAME = "jsBridge";
    public final static String JSFILE_NAME = "HXWebViewJavascriptBridge.js";
    private static WebviewJavaScriptBridge mWebviewJavaScriptBridge = null;

    /**
     * Bridge script text, loaded from assets on the first successful page-load call and reused
     * afterwards.
     */
    private String mJsString = null;
    /**
     * One handler instance per handler name, so repeated calls from a page share the same recorded
     * callback state.
     */
    private Hashtable<String, JavaScriptInterface> mJSInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
    private SoftReference<WebView> mWebviewRef = null;

    private WebviewJavaScriptBridge() {
    	super();
    }
    
    /**
     * Lets every cached handler release its WebView and pending work before the cache is emptied,
     * so the next message builds fresh instances.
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
	}
    
    /**
     * Synchronized so concurrent first calls, including from the JavaScript binder thread, create
     * only one instance.
     */
    public static synchronized WebviewJavaScriptBridge getInstance() {
        if (mWebviewJavaScriptBridge == null)
            mWebviewJavaScriptBridge = new WebviewJavaScriptBridge();
        return mWebviewJavaScriptBridge;
    }
    
    public class MessageStruct {
    	public String methodName;
    	public String callbackID;
    	public String messageData;
	}
    
	/**
	 * Returns null for null input; for invalid JSON, or an entry that is not an object, the
	 * exception ends parsing and the entries read so far are returned. Keys missing from an entry
	 * read as empty strings through optString.
	 */
	private ArrayList<MessageStruct> parseMessageQueue(String message) {
		if(message == null) {
			return null;
		}
		ArrayList<MessageStruct> list = new ArrayList<MessageStruct>();
		try {
			JSONArray messages = new JSONArray(message);
			for(int index=0; index<messages.length(); index++) {
				JSONObject msgJSON = messages.getJSONObject(index);
				if (msgJSON == null) {
					continue;
				}
				MessageStruct messageStruct = new MessageStruct();
				messageStruct.methodName = msgJSON.optString("handlerName");
				messageStruct.callbackID = msgJSON.optString("callbackId");
				messageStruct.messageData = msgJSON.optString("data");
				if(messageStruct.methodName == null) {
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
     * Looks up the cache first; on a miss the inherited mJavaScriptInterfaces table supplies a
     * class name, which is loaded and instantiated with its no-argument constructor.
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
			// An unknown handler name gives a null class name, and the resulting exception is
			// swallowed by the last catch, so the message is ignored.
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
		// Only successfully created handlers are cached, so a failed name is retried on every
		// message.
		mJSInterfaceMappingCache.put(messageStruct.methodName, javaScriptInterface);
		return javaScriptInterface;
	}
    
    /**
     * Entry point reached from the page through the "android" object, normally on a WebView binder
     * thread rather than the main thread.
     */
    @JavascriptInterface
    public void onActionEvent(String message) {
		if(message == null) {
			return;
		}
		ArrayList<MessageStruct> messages = parseMessageQueue(message);
		if(messages == null || messages.size() == 0) {
			return;
		}
		// Checked after parsing, so messages that arrive before onWebviewShow or after the WebView
		// is collected are parsed and then discarded.
		if (mWebviewRef == null || mWebviewRef.get() == null) {
			return;
		}
        for(int index=0; index<messages.size(); index++) {
        	MessageStruct messageStruct = messages.get(index);
    		JavaScriptInterface javaScriptInterface = getJavaScriptInterface(messageStruct);
    		if(javaScriptInterface != null) {
				// With no callback id the handler gets the four-argument call, which also records
				// the handler name; otherwise it gets the three-argument call with the id.
				if (messageStruct.callbackID == null || "".equals(messageStruct.callbackID)) {
                    javaScriptInterface.onEventAction(mWebviewRef.get(),
							messageStruct.callbackID, messageStruct.methodName, messageStruct.messageData);
				} else {
                    javaScriptInterface.onEventAction(mWebviewRef.get(),
							messageStruct.callbackID, messageStruct.messageData);
				}
			}
		}
    }

    /**
     * Call after each page finishes loading: it injects the bridge script and resets the handler
     * cache for the new page.
     */
    public void onWebviewPageLoadFinish() {
        if (mWebviewRef == null || mWebviewRef.get() == null) {
            return;
        }
        Context context = mWebviewRef.get().getContext();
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
        if(mJsString == null || "".equals(mJsString)) {
        	return;
        }
        // Resetting before injection means handlers from the previous page cannot answer into the
        // new one.
        clearInterfaces();
        mWebviewRef.get().evaluateJavascript(mJsString, null);
    }

    /**
     * Handlers are cleared even when a different WebView is passed; the tracked reference is
     * dropped only for the same WebView.
     */
    public void onWebviewPageRemove(WebView webview) {
    	clearInterfaces();
    	if(mWebviewRef == null || webview != mWebviewRef.get()) {
        	return;
    	}
        if (mWebviewRef != null) {
            mWebviewRef.clear();
            mWebviewRef = null;
        }
    }
    
    /**
     * Replaces any previously tracked WebView; later messages and page loads act on this one.
     */
    public void onWebviewShow(WebView webView) {
        if(mWebviewRef != null) {
            mWebviewRef.clear();
    		mWebviewRef = null;
    	}
        mWebviewRef = new SoftReference<WebView>(webView);
    }
    
    public void addJavascriptInterface(WebView webView) {
    	if (webView == null) {
    		return;
    	}
        // The anonymous object forwards to the singleton, so every WebView given here feeds the
        // same bridge and its currently tracked WebView.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void onActionEvent(String messageQueueString) {
                WebviewJavaScriptBridge.getInstance().onActionEvent(messageQueueString);
            }
        }, "android");
    }

}
