/*
 * Listener for URL resolution: a UrlResult with id, an error message with id, or a separate
 * no-connection callback.
 */
package mx.valnelix.resolver.interfaces;

import mx.valnelix.resolver.core.UrlResult;

public interface OnGetUrlListener {
    void onGetRealUrl(UrlResult realUrl, String id);

    void onNoInternetConnectionError();

    void onGetUrlError(String message, String id);
}
