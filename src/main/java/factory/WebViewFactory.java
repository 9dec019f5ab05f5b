/*
 * Chooses the web view class from the page URL alone.
 */
package factory;

import android.content.Context;
import android.net.Uri;

import com.evtanix.znkflib.component.webview.ArtificialWebView;
import com.evtanix.znkflib.component.webview.BaseWebView;

/**
 * Makes the view for a second page. The human-agent page, marked by the query parameter
 * "artificial=1" in its URL, gets an ArtificialWebView, whose page can close it through
 * window.imJsObj.onExit; any other page gets a plain BaseWebView.
 */
public class WebViewFactory {

    public static final String ARTIFICIAL_PARAM = "artificial";

    public static BaseWebView create(String url, Context context) {
        // A null URL is never parsed and gets a BaseWebView.
        Uri uri = url == null ? null : Uri.parse(url);
        // isHierarchical is tested first because Uri.getQueryParameter throws on opaque URIs; only
        // the exact value "1" counts, so "artificial=true" gets a BaseWebView.
        if (uri != null && uri.isHierarchical() && "1".equals(uri.getQueryParameter(ARTIFICIAL_PARAM))) {
            return new ArtificialWebView(context);
        }
        return new BaseWebView(context);
    }
}
