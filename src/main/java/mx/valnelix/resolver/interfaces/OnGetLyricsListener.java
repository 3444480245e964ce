/*
 * Listener for lyrics with id and fingerprint, or an error message with id.
 */
package mx.valnelix.resolver.interfaces;

public interface OnGetLyricsListener {
    void onGetLyrics(String lyrics, String id, String fingerprint);

    void onGetLyricsError(String message, String id);
}
