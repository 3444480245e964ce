/*
 * Hands the block keywords and log tag to RepetitionsWebViewClient with fixed settings (true,
 * null, 1), and keeps the JavaScript option to run in each loaded page.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import com.android.utilities.Strings;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/** Blocks requests holding a keyword and runs the JavaScript option once the page has loaded. */
public class DesiredUrlWebViewClient extends RepetitionsWebViewClient {
    private final String jsOption;

    public DesiredUrlWebViewClient(String[] keywordsToBlock, String LOG_TAG, String jsOption, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface) {
        super(keywordsToBlock, true, LOG_TAG, null, 1, finishRunnable, activity, webView, returnInterface);
        this.jsOption = jsOption;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished load, reloads and redirects included, and is skipped when
        // Strings.isNull reports the option unset; the null callback throws away whatever the
        // script returns.
        if (!Strings.isNull(jsOption)) view.evaluateJavascript(jsOption, null);
    }
}
