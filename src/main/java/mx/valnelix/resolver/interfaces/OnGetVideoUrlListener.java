/*
 * Listener for a resolved video UrlResult with id; the error method receives only the id.
 */
package mx.valnelix.resolver.interfaces;

import mx.valnelix.resolver.core.UrlResult;

public interface OnGetVideoUrlListener {
    void onGetRealUrl(UrlResult realUrl, String id);
    void onGetRealUrlError(String id);
}
