/*
 * Listener for music search results or an error message, both paired with the request id string.
 */
package mx.valnelix.resolver.interfaces;

import mx.valnelix.resolver.core.music.model.SongSearchResults;

public interface OnGetMusicListener {
    void onGetMusic(SongSearchResults results, String id);

    void onGetMusicError(String message, String id);
}
