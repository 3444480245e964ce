/*
 * Wraps RepetitionsWebViewClient and fixes its boolean to true and its integer to 1. The block
 * keywords, tag, after-URLs, finish runnable, activity, web view and return interface pass through
 * unchanged.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.interfaces.ReturnInterface;

public class UrlWebViewClient extends RepetitionsWebViewClient {
    public UrlWebViewClient(String[] keywordsToBlock, String LOG_TAG, String[] afterUrls, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        super(keywordsToBlock, true, LOG_TAG, afterUrls, 1, finishRunnable, activity, webView, returnInterface);
    }
}
