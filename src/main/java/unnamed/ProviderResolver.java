/*
 * Turns a UrlResult into a playable URL for an OnGetUrlListener. Without connectivity or a source,
 * it reports an error at once. Without URLs to find, it answers from finalUrl directly. Otherwise
 * it opens the page on the UI thread through WebViewProvider, using the page-finished script
 * variant when OPTION_ON_PAGE_FINISHED is set.
 */
package unnamed;

import android.app.Activity;

import com.android.utilities.Connection;
import com.android.utilities.Strings;

import java.util.HashMap;

import mx.valnelix.resolver.core.UrlResult;
import mx.valnelix.resolver.core.WebViewProvider;
import mx.valnelix.resolver.interfaces.OnGetUrlListener;
import mx.valnelix.resolver.interfaces.ReturnInterface;

/**
 * Gives the playable UrlResult. When the source names URLs to find, its page is opened in a hidden
 * WebView and the caught link becomes the final URL; the id handed back is the source's original URL.
 */
public class ProviderResolver {
    private static final String LOG_TAG = "ProviderResolver";

    public void getUrl(Activity activity, UrlResult result, OnGetUrlListener listener) {
        if (!Connection.isConnected()) {
            listener.onNoInternetConnectionError();
            return;
        }
        if (result == null) {
            listener.onGetUrlError("invalid source", null);
            return;
        }
        // Read once here, so every callback reports the same id; it may be null.
        final String id = result.originalUrl;
        final String[] toFind = result.OPTION_URLS_TO_FIND;
        if (toFind == null || toFind.length == 0) {
            if (Strings.isNull(result.finalUrl)) listener.onGetUrlError("no url", id);
            else listener.onGetRealUrl(result, id);
            return;
        }
        final ReturnInterface returnInterface = new ReturnInterface() {
            @Override
            public void returnResult(UrlResult urlResult) {
                listener.onGetRealUrl(urlResult, id);
            }

            @Override
            public void onReturnFromWebView(String html) {
            }

            @Override
            public void onReturnFromWebViewProvider(Activity activity, String url) {
                // The provider signals failure with the literal URL "error", which is passed on as
                // the message.
                if ("error".equals(url)) {
                    listener.onGetUrlError(url, id);
                } else {
                    // The UrlResult passed in is mutated, so the caller's object holds the caught
                    // URL afterwards.
                    result.finalUrl = url;
                    returnResult(result);
                }
            }
        };
        // The page opened is the original URL, falling back to finalUrl when there is none.
        final String page = Strings.isNull(result.originalUrl) ? result.finalUrl : result.originalUrl;
        final HashMap<String, String> headers = result.headers != null ? result.headers : new HashMap<>();
        activity.runOnUiThread(() -> {
            if (!Strings.isNull(result.OPTION_ON_PAGE_FINISHED)) {
                // Without a Referer header, the page itself is sent as the referer.
                String referer = headers.containsKey("Referer") ? headers.get("Referer") : page;
                WebViewProvider.getDesiredUrl(activity, page, referer, result.OPTION_ON_PAGE_FINISHED, toFind, returnInterface, false, result.OPTION_KEYWORDS_TO_BLOCK, LOG_TAG);
            } else {
                WebViewProvider.getUrl(activity, page, headers, headers.get("User-Agent"), toFind, true, result.OPTION_URLS_TO_REPLACE, returnInterface, false, result.OPTION_KEYWORDS_TO_BLOCK, LOG_TAG);
            }
        });
    }
}
