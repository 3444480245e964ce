/*
 * Creates throwaway WebViews attached to the activity's decor view to load a page or raw HTML,
 * each variant pairing its own chrome and view clients with one CancelRunnable. Every variant
 * posts that runnable as a timeout on one static handler. The delay comes from the stored
 * webview_provider_timeout preference or a number of seconds. If the timeout fires,
 * manageDesiredUrl reports "error" and destroyWebView removes and destroys the view. isContained
 * tests a link against a list of markers. evaluateSimpleJs hands a JsEvaluator run to
 * Threads.runOnUiThread.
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
import com.android.utilities.Preferences;
import com.android.utilities.Threads;

import java.util.HashMap;

import mx.valnelix.resolver.core.base.CustomWebView;
import mx.valnelix.resolver.interfaces.JsReturnInterface;
import mx.valnelix.resolver.interfaces.ReturnInterface;

import unnamed.DesiredUrlWebChromeClient;
import unnamed.DesiredUrlWebViewClient;
import unnamed.JsEvaluationCallback;
import unnamed.JsEvaluator;
import unnamed.RepetitionsWebChromeClient;
import unnamed.RepetitionsWebViewClient;
import unnamed.UrlWebChromeClient;
import unnamed.UrlWebViewClient;

public class WebViewProvider {
    /**
     * Preference key for the timeout in milliseconds, stored as a string; TIME_OUT_VALUE "60000"
     * (60 s) is the fallback.
     */
    public static final String TIME_OUT_KEY = "webview_provider_timeout";
    public static final String TIME_OUT_VALUE = "60000";
    /**
     * Shared by getUrl, getDesiredUrl and getUrlWithRepetitions, and created on the first caller's
     * thread, which needs a Looper. It is separate from JsWebView.cancelHandler, so cancelTimeOut
     * here only removes runnables posted by this class.
     */
    public static Handler cancelHandler;

    public static void cancelTimeOut(Runnable finishRunnable) {
        if (cancelHandler != null && finishRunnable != null) {
            Logs.verbose("WebViewProvider", "cancelTimeOut");
            cancelHandler.removeCallbacks(finishRunnable);
        }
    }

    /**
     * Detaches the view from the window before stopping and destroying it. Any exception is
     * printed and swallowed, so callers never see a failure.
     */
    public static void destroyWebView(final Activity activity, final WebView webView, final String LOG_TAG) {
        try {
            ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
            viewGroup.removeView(webView);
            webView.stopLoading();
            webView.onPause();
            webView.removeAllViews();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                webView.destroyDrawingCache();
            }
            webView.destroy();
            Logs.verbose(LOG_TAG, "Destroy WebView");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener gets url while the WebView still exists, and the view is destroyed only
     * afterwards. CancelRunnable passes "error" here on timeout.
     */
    public static void manageDesiredUrl(Activity activity, WebView webView, String url, ReturnInterface returnInterface, String LOG_TAG) {
        Logs.verbose(LOG_TAG, "Playlist: " + url);
        returnInterface.onReturnFromWebViewProvider(activity, url);
        WebViewProvider.destroyWebView(activity, webView, LOG_TAG);
    }

    // este se usa para mandar a llamar javascript
    public static void evaluateSimpleJs(final Activity activity, String url, final JsReturnInterface returnInterface) {
        // The evaluator is created inside the callback, and JsEvaluationCallback wraps
        // returnInterface to receive the script's result.
        Threads.runOnUiThread(() -> {
            //Creamos la instancia para el evaluate y obtenemos lo que devuelva el javascript
            new JsEvaluator(activity).evaluate(url, new JsEvaluationCallback(returnInterface));
        });
    }

    public static void getUrl(final Activity activity, String url, final HashMap<String, String> headers, String userAgent, String[] afterUrls, Boolean allowRedirect, String[] replaceAfterUrls, ReturnInterface returnInterface, Boolean loadAsHtml, String[] keywordsToBlock, String LOG_TAG) {
        getUrl(activity, url, headers, userAgent, afterUrls, allowRedirect, replaceAfterUrls, returnInterface, loadAsHtml, keywordsToBlock, LOG_TAG, 1);
    }

    /**
     * Hidden view with the caller's user agent (null restores the WebView default) and JavaScript
     * and DOM storage on. The timeout is read from the preference in milliseconds. A non-numeric
     * stored value throws NumberFormatException after the view is already in the window.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void getUrl(final Activity activity, String url, final HashMap<String, String> headers, String userAgent, String[] afterUrls, Boolean allowRedirect, String[] replaceAfterUrls, ReturnInterface returnInterface, Boolean loadAsHtml, String[] keywordsToBlock, String LOG_TAG, int desiredRepetitions) {
        final WebView webView = new CustomWebView(activity, false);
        webView.setVisibility(View.INVISIBLE);
        ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
        viewGroup.addView(webView);
        webView.getSettings().setUserAgentString(userAgent);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        final CancelRunnable finishRunnable = new CancelRunnable(activity, webView, returnInterface, LOG_TAG);

        if (cancelHandler == null) cancelHandler = new Handler();
        // Example: a stored "45000" gives a 45 s timeout; nothing stored gives 60000 ms.
        cancelHandler.postDelayed(finishRunnable, Integer.parseInt(Preferences.read(TIME_OUT_KEY, TIME_OUT_VALUE)));

        Logs.verbose(LOG_TAG, "url: " + url);

        webView.setWebChromeClient(new UrlWebChromeClient(LOG_TAG, allowRedirect, afterUrls, replaceAfterUrls, finishRunnable, activity, webView, returnInterface));
        webView.setWebViewClient(new UrlWebViewClient(keywordsToBlock, LOG_TAG, afterUrls, finishRunnable, activity, webView, returnInterface));

        // loadAsHtml is unboxed here, so it must not be null. In HTML mode url is the markup and
        // headers are not sent.
        if (loadAsHtml) {
            webView.loadData(url, "text/html; charset=utf-8", "UTF-8");
        } else {
            webView.loadUrl(url, headers);
        }
    }

    /**
     * Like getUrl, but sends referer as the Referer header with a fixed mobile Chrome user agent,
     * and gives jsOption to both clients. The timeout comes from the same preference.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void getDesiredUrl(Activity activity, String url, String referer, String jsOption, String[] afterUrls, ReturnInterface returnInterface, Boolean loadAsHtml, String[] keywordsToBlock, String LOG_TAG) {
        final WebView webView = new CustomWebView(activity, false);
        webView.setVisibility(View.INVISIBLE);
        ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
        viewGroup.addView(webView);
        final HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("Referer", referer);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (cancelHandler == null) cancelHandler = new Handler();

        final CancelRunnable finishRunnable = new CancelRunnable(activity, webView, returnInterface, LOG_TAG);
        cancelHandler.postDelayed(finishRunnable, Integer.parseInt(Preferences.read(TIME_OUT_KEY, TIME_OUT_VALUE)));

        webView.setWebChromeClient(new DesiredUrlWebChromeClient(jsOption, afterUrls, finishRunnable, activity, webView, returnInterface, LOG_TAG));
        webView.setWebViewClient(new DesiredUrlWebViewClient(keywordsToBlock, LOG_TAG, jsOption, finishRunnable, activity, webView, returnInterface));

        if (loadAsHtml) {
            webView.loadData(url, "text/html; charset=utf-8", "UTF-8");
        } else {
            // The Referer header goes out only when loading by URL, not in HTML mode.
            webView.loadUrl(url, extras);
        }
    }

    /**
     * True only when every entry of afterUrls is a substring of link; an empty array gives true
     * and null gives false. Example: link "x/a.m3u8?t=1" with {".m3u8", "t="} is true, but with
     * {".m3u8", ".mp4"} it is false.
     */
    public static boolean isContained(String link, String[] afterUrls) {
        if (afterUrls != null) {
            boolean contained = true;
            for (String afterUrl : afterUrls) {
                if (!link.contains(afterUrl)) {
                    contained = false;
                }
            }
            return contained;
        }
        return false;
    }

    /**
     * Variant where the caller sets visibility, timeout in seconds and logging. User-Agent comes
     * from headers when present, and on API 17+ media may play without a user gesture. Returns the
     * view so the caller can keep or destroy it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView getUrlWithRepetitions(Activity activity, int visibility, String url, final HashMap<String, String> headers, String[] afterUrls, Boolean allowRedirect, String[] replaceAfterUrls, ReturnInterface returnInterface, Boolean loadAsHtml, String[] keywordsToBlock, String LOG_TAG, boolean withLog, int desiredRepetitions, int timeoutSeconds) {
        final WebView webView = new CustomWebView(activity, false);
        webView.setVisibility(visibility);
        ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
        viewGroup.addView(webView);

        if (headers != null && headers.containsKey("User-Agent")) {
            webView.getSettings().setUserAgentString(headers.get("User-Agent"));
        }
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        final CancelRunnable finishRunnable = new CancelRunnable(activity, webView, returnInterface, LOG_TAG);

        if (cancelHandler == null) cancelHandler = new Handler();
        // Multiplying by 1000L keeps the product a long, so large second counts do not wrap; 30
        // gives 30000 ms.
        cancelHandler.postDelayed(finishRunnable, timeoutSeconds * 1000L);

        if (withLog) {
            Logs.verbose(LOG_TAG, "url: " + url);
        }

        // desiredRepetitions is passed only to the two clients.
        webView.setWebChromeClient(new RepetitionsWebChromeClient(withLog, LOG_TAG, allowRedirect, afterUrls, replaceAfterUrls, desiredRepetitions, finishRunnable, activity, webView, returnInterface));
        webView.setWebViewClient(new RepetitionsWebViewClient(keywordsToBlock, withLog, LOG_TAG, afterUrls, desiredRepetitions, finishRunnable, activity, webView, returnInterface));

        if (loadAsHtml) {
            webView.loadData(url, "text/html; charset=utf-8", "UTF-8");
        } else {
            webView.loadUrl(url, headers);
        }
        return webView;
    }
}
