package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import mx.valnelix.resolver.core.CancelRunnable;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/** Catches the link that the JavaScript option logs, or that the page is redirected to. */
public class DesiredUrlWebChromeClient extends RepetitionsWebChromeClient {
    public DesiredUrlWebChromeClient(String jsOption, String[] afterUrls, CancelRunnable finishRunnable, Activity activity, WebView webView, ReturnInterface returnInterface, String LOG_TAG) {
        super(true, LOG_TAG, true, afterUrls, null, 1, finishRunnable, activity, webView, returnInterface);
    }
}
