/*
 * Callbacks for resolved URLs and for HTML returned from a WebView, optionally with the hosting
 * Activity.
 */
package mx.valnelix.resolver.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import mx.valnelix.resolver.core.UrlResult;

public interface ReturnInterface {
    void returnResult(UrlResult urlResult);

    /**
     * Lets page JavaScript call this method once the object is registered with
     * addJavascriptInterface.
     */
    @JavascriptInterface
    void onReturnFromWebView(String html);

    void onReturnFromWebViewProvider(Activity activity, String html);
}
