/*
 * Wraps RepetitionsWebChromeClient and fixes two of its arguments: true for its leading flag and 1
 * for the integer before finishRunnable. All other arguments pass through unchanged, in the same
 * order.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.interfaces.ReturnInterface;

public class UrlWebChromeClient extends RepetitionsWebChromeClient {
    public UrlWebChromeClient(String LOG_TAG, Boolean allowRedirect, String[] afterUrls, String[] replaceAfterUrls, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        super(true, LOG_TAG, allowRedirect, afterUrls, replaceAfterUrls, 1, finishRunnable, activity, webView, returnInterface);
    }
}
