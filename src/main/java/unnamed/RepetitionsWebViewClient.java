/*
 * WebView client that answers any request containing a blocked keyword with an empty text body. It
 * counts requests whose URL matches afterUrls until the desiredRepetitions-th, which it delivers
 * on the UI thread. Delivery cancels the matching timeout and hands the URL to
 * WebViewProvider.manageDesiredUrl. Chrome clients reuse found and deliver through their own
 * instance.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.utilities.Logs;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.core.JsWebView;
import mx.valnelix.resolver.core.WebViewProvider;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/** Blocks requests holding a keyword and hands on the Nth requested URL holding every wanted fragment. */
public class RepetitionsWebViewClient extends WebViewClient {
    // The view and chrome clients of one WebView share its CancelRunnable: only the first catch is handed on.
    private static final Set<Runnable> handled = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    final String[] keywordsToBlock;
    final boolean withLog;
    final String LOG_TAG;
    final String[] afterUrls;
    final int desiredRepetitions;
    final CancelRunnable finishRunnable;
    final Activity activity;
    final WebView webView;
    final ReturnInterface returnInterface;
    /**
     * Set after construction to choose which timeout deliver cancels: the JsWebView one when true,
     * WebViewProvider's otherwise.
     */
    boolean jsTimeout;
    /**
     * Matches so far; only found changes it, under the instance lock.
     */
    private int repetitions;

    public RepetitionsWebViewClient(String[] keywordsToBlock, boolean withLog, String LOG_TAG, String[] afterUrls, int desiredRepetitions, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        this.keywordsToBlock = keywordsToBlock;
        this.withLog = withLog;
        this.LOG_TAG = LOG_TAG;
        this.afterUrls = afterUrls;
        this.desiredRepetitions = desiredRepetitions;
        this.finishRunnable = finishRunnable;
        this.activity = activity;
        this.webView = webView;
        this.returnInterface = returnInterface;
    }

    // The platform's shouldInterceptRequest(WebView, WebResourceRequest) calls this one.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (keywordsToBlock != null) {
            for (String keyword : keywordsToBlock) {
                if (url.contains(keyword)) {
                    if (withLog) Logs.verbose(LOG_TAG, "blocked: " + url);
                    // An empty body replaces the response, so the page receives nothing from that
                    // URL.
                    return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
                }
            }
        }
        // This runs off the main thread, so delivery is posted to the UI thread. Returning null
        // lets the request load normally.
        if (found(url)) activity.runOnUiThread(() -> deliver(url));
        return null;
    }

    synchronized boolean found(String url) {
        // With desiredRepetitions 0 or 1 the first match returns true, and with 3 the third does.
        // Later matches return false because the counter has passed the target.
        return afterUrls != null && afterUrls.length > 0 && WebViewProvider.isContained(url, afterUrls)
                && ++repetitions == Math.max(1, desiredRepetitions);
    }

    void deliver(String url) {
        // The set holds its runnables weakly, so entries drop once a CancelRunnable is no longer
        // referenced. add returns false for one already handled.
        if (!handled.add(finishRunnable)) return;
        if (jsTimeout) JsWebView.cancelTimeOut(finishRunnable);
        else WebViewProvider.cancelTimeOut(finishRunnable);
        WebViewProvider.manageDesiredUrl(activity, webView, url, returnInterface, LOG_TAG);
    }
}
