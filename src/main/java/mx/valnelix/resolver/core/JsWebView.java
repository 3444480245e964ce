/*
 * Runs a WebView inside the activity's window to load a page or raw HTML and let its JavaScript
 * report back. start turns a loosely typed options map into settings and attaches
 * JsWebChromeClient and JsWebViewClient, both given the same CancelRunnable. It exposes the
 * listener to page scripts as HTJS and can post that runnable as a timeout on a shared static
 * handler. cancelTimeOut removes a pending runnable so it never fires.
 */
package mx.valnelix.resolver.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.utilities.Logs;

import java.util.HashMap;

import mx.valnelix.resolver.core.base.CustomWebView;
import mx.valnelix.resolver.interfaces.ReturnInterface;

import unnamed.JsWebChromeClient;
import unnamed.JsWebViewClient;

//ESTA CLASE SE USA PARA MANDAR A LLAMAR JAVASCRIPT EN UN CONTEXTO DE WEBVIEW
public class JsWebView {

    /**
     * Shared by every start call and created on the thread of the first call that enables a
     * timeout. That thread needs a Looper, and the timeouts run on it.
     */
    public static Handler cancelHandler;

    /**
     * Removes only that exact runnable. With no handler or no runnable, nothing was posted here
     * and it returns quietly.
     */
    public static void cancelTimeOut(Runnable finishRunnable) {
        if (cancelHandler != null && finishRunnable != null) {
            Logs.verbose("JsWebHandler", "cancelTimeOut");
            cancelHandler.removeCallbacks(finishRunnable);
        }
    }


    /**
     * Base map for start: a 60000 ms (60 s) timeout, 0 repetitions, a hidden view,
     * destroy_on_evaluate on and logging on. The caller adds url, javascript and the other keys.
     */
    public static HashMap getDefaultOptions() {
        final HashMap options = new HashMap();
        options.put("enable_timeout", true);
        options.put("timeout", 60000);
        options.put("repetitions", 0);
        options.put("destroy_on_evaluate", true);
        options.put("load_as_html", false);
        options.put("use_console", false);
        options.put("enable_log", true);
        // Aqui se manda a evaluar el evaluate cuando este
        // coincida con esta url
        options.put("load_javascript_when_this_url_was_loaded", "");
        options.put("visibility", View.INVISIBLE);
        return options;
    }

    public static WebView start(Activity activity, HashMap<String, Object> options, ReturnInterface returnInterface) {
        return start(activity, options, null, returnInterface);
    }

    @SuppressLint("AddJavascriptInterface")
    public static WebView start(Activity activity, HashMap<String, Object> options, HashMap<String, String> headers, ReturnInterface returnInterface) {
        // A flag is true only when its key is present and the value is true. Booleans and ints
        // must be boxed as such and list options must be String[], or the casts throw. A missing
        // repetitions becomes 1 here, although getDefaultOptions sets 0.
        final boolean destroyOnEvaluate = options.containsKey("destroy_on_evaluate") && ((boolean) options.get("destroy_on_evaluate"));
        final boolean withLog = options.containsKey("enable_log") && ((boolean) options.get("enable_log"));
        final boolean enableTimeOut = options.containsKey("enable_timeout") && ((boolean) options.get("enable_timeout"));
        final boolean loadAsHtml = options.containsKey("load_as_html") && ((boolean) options.get("load_as_html"));
        final boolean useConsole = options.containsKey("use_console") && ((boolean) options.get("use_console"));
        final String[] afterUrls = options.containsKey("desired") ? (String[]) options.get("desired") : new String[0];
        final String[] replaceAfterUrls = options.containsKey("replaces") ? (String[]) options.get("replaces") : new String[0];
        final String[] keywordsToBlock = options.containsKey("keywords_to_block") ? (String[]) options.get("keywords_to_block") : new String[0];
        final String linkToOpen = options.containsKey("url") ? (String) options.get("url") : "";
        final String evaluate = options.containsKey("javascript") ? (String) options.get("javascript") : "";
        // Concatenating with "" turns a null value into the text "null".
        final String jsOnUrlLoaded = options.containsKey("load_javascript_when_this_url_was_loaded") ? "" + (String) options.get("load_javascript_when_this_url_was_loaded") : "";
        final int visibility = options.containsKey("visibility") ? (int) options.get("visibility") : View.INVISIBLE;
        final int repetitions = options.containsKey("repetitions") ? (int) options.get("repetitions") : 1;
        final int timeOut = options.containsKey("timeout") ? (int) options.get("timeout") : 60000;
        final String LOG_TAG = options.containsKey("log_tag") ? (String) options.get("log_tag") : "JsWebView";
        final WebView webView = new CustomWebView(activity, false);
        webView.setVisibility(visibility);
        ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
        viewGroup.addView(webView);
        // The User-Agent is applied through settings, yet the whole headers map, this key
        // included, is still sent with loadUrl.
        if (headers != null && headers.containsKey("User-Agent")) {
            webView.getSettings().setUserAgentString(headers.get("User-Agent"));
        }

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The same runnable goes to the timeout and to both clients.
        final CancelRunnable finishRunnable = new CancelRunnable(activity, webView, returnInterface, LOG_TAG);

        if (enableTimeOut) {

            if (cancelHandler == null) cancelHandler = new Handler();
            // timeOut is in milliseconds; if it fires, CancelRunnable reports "error" and destroys
            // this view.
            cancelHandler.postDelayed(finishRunnable, timeOut);
            Logs.error("CANCEL", "START");
        }

        if (withLog) {
            Logs.verbose(LOG_TAG, "url: " + linkToOpen);
        }

        webView.setWebChromeClient(new JsWebChromeClient(withLog, LOG_TAG, useConsole, afterUrls, replaceAfterUrls, repetitions, finishRunnable, activity, webView, returnInterface));
        webView.setWebViewClient(new JsWebViewClient(keywordsToBlock, withLog, LOG_TAG, afterUrls, repetitions, finishRunnable, activity, webView, returnInterface, evaluate, jsOnUrlLoaded, destroyOnEvaluate));
        // Page scripts reach returnInterface as window.HTJS; on API 17 and later only its
        // @JavascriptInterface methods are visible.
        webView.addJavascriptInterface(returnInterface, "HTJS");

        if (loadAsHtml) {
            // In HTML mode the url option holds the markup itself, and headers are not sent.
            webView.loadData(linkToOpen, "text/html; charset=utf-8", "UTF-8");
        } else {
            webView.loadUrl(linkToOpen, headers);
        }
        // Returned so the caller can keep or destroy the view.
        return webView;
    }
}
