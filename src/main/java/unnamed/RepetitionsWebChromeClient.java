/*
 * Chrome client that feeds console messages to an inner RepetitionsWebViewClient, used only for
 * its counting and delivery. When allowRedirect is true it also feeds the page URL at the end of
 * each load. That catcher blocks no keywords and keeps its own repetition count, separate from any
 * view client on the same WebView. The shared CancelRunnable stops a second catch from being
 * delivered.
 */
package unnamed;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.android.utilities.Logs;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.core.base.SecureChromeClient;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/**
 * Catches the Nth link holding every wanted fragment that the page logs to the console or, with
 * allowRedirect, that the page itself was redirected to; replaceAfterUrls entries are cut from it.
 */
public class RepetitionsWebChromeClient extends SecureChromeClient {
    final boolean withLog;
    final String LOG_TAG;
    private final Boolean allowRedirect;
    private final String[] replaceAfterUrls;
    final RepetitionsWebViewClient catcher;

    public RepetitionsWebChromeClient(boolean withLog, String LOG_TAG, Boolean allowRedirect, String[] afterUrls, String[] replaceAfterUrls, int desiredRepetitions, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        this.withLog = withLog;
        this.LOG_TAG = LOG_TAG;
        this.allowRedirect = allowRedirect;
        this.replaceAfterUrls = replaceAfterUrls;
        this.catcher = new RepetitionsWebViewClient(null, withLog, LOG_TAG, afterUrls, desiredRepetitions, finishRunnable, activity, webView, returnInterface);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (withLog) Logs.verbose(LOG_TAG, "console: " + consoleMessage.message());
        catchUrl(consoleMessage.message());
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress 100 marks a finished load, and Boolean.TRUE.equals treats a null allowRedirect
        // as false.
        if (newProgress == 100 && Boolean.TRUE.equals(allowRedirect) && view.getUrl() != null) catchUrl(view.getUrl());
    }

    private void catchUrl(String url) {
        // found counts every match, so with two repetitions the first matching URL is skipped and
        // the second is delivered.
        if (!catcher.found(url)) return;
        if (replaceAfterUrls != null) {
            // Entries are cut only after matching, each everywhere in the URL and in array order.
            for (String replace : replaceAfterUrls) url = url.replace(replace, "");
        }
        catcher.deliver(url);
    }
}
