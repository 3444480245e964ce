/*
 * Listener for a resolved MP3 URL or an error, both tagged with an id.
 */
package mx.valnelix.resolver.interfaces;

public interface OnGetMp3UrlListener {
    void onGetRealUrl(String url, String id);

    void onGetRealUrlError(String message, String id);
}
