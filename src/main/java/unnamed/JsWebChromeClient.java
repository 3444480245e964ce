/*
 * Chrome client for a WebView that runs a script. With useConsole, each console message is the
 * result. Otherwise the parent matches the message against afterUrls. The inner catcher is built
 * without redirect catching and with jsTimeout set, so its deliver cancels the JsWebView timeout.
 */
package unnamed;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.android.utilities.Logs;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/** With useConsole the page's console messages are its result; otherwise they are searched for the wanted link. */
public class JsWebChromeClient extends RepetitionsWebChromeClient {
    private final boolean useConsole;

    public JsWebChromeClient(boolean withLog, String LOG_TAG, boolean useConsole, String[] afterUrls, String[] replaceAfterUrls, int repetitions, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        super(withLog, LOG_TAG, false, afterUrls, replaceAfterUrls, repetitions, finishRunnable, activity, webView, returnInterface);
        this.catcher.jsTimeout = true;
        this.useConsole = useConsole;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (!useConsole) return super.onConsoleMessage(consoleMessage);
        if (withLog) Logs.verbose(LOG_TAG, "result: " + consoleMessage.message());
        // Every console message is passed on, so a page that logs three times returns three
        // results; nothing here cancels the timeout.
        catcher.returnInterface.onReturnFromWebView(consoleMessage.message());
        return true;
    }
}
