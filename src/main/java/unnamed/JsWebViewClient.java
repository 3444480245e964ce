/*
 * WebView client that runs a script each time a page finishes loading, and only on pages whose URL
 * contains jsOnUrlLoaded when that is set. Request blocking and link catching come from the
 * parent. With destroyOnEvaluate, the script's completion cancels the JsWebView timeout and
 * destroys the WebView. Otherwise the session runs until a catch or the timeout.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import com.android.utilities.Logs;
import com.android.utilities.Strings;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.core.JsWebView;
import mx.valnelix.resolver.core.WebViewProvider;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/** Evaluates the script when the page (or the page named by jsOnUrlLoaded) has loaded; the script answers through "HTJS". */
public class JsWebViewClient extends RepetitionsWebViewClient {
    private final String evaluate;
    private final String jsOnUrlLoaded;
    private final boolean destroyOnEvaluate;

    public JsWebViewClient(String[] keywordsToBlock, boolean withLog, String LOG_TAG, String[] afterUrls, int repetitions, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface, String evaluate, String jsOnUrlLoaded, boolean destroyOnEvaluate) {
        super(keywordsToBlock, withLog, LOG_TAG, afterUrls, repetitions, finishRunnable, activity, webView, returnInterface);
        // Catches made by the parent's shouldInterceptRequest then cancel the JsWebView timeout
        // rather than the provider's.
        this.jsTimeout = true;
        this.evaluate = evaluate;
        this.jsOnUrlLoaded = jsOnUrlLoaded;
        this.destroyOnEvaluate = destroyOnEvaluate;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Without a script nothing runs. With jsOnUrlLoaded set to, for example, "/embed/", a page
        // finishing at a URL without it is skipped and the script waits for a matching one.
        if (Strings.isNull(evaluate) || (!Strings.isNull(jsOnUrlLoaded) && !url.contains(jsOnUrlLoaded))) return;
        if (withLog) Logs.verbose(LOG_TAG, "evaluate on " + url);
        view.evaluateJavascript(evaluate, value -> {
            if (destroyOnEvaluate) {
                JsWebView.cancelTimeOut(finishRunnable);
                WebViewProvider.destroyWebView(activity, webView, LOG_TAG);
            }
        });
    }
}
