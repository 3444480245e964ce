/*
 * Callback delivering one SongSearchResults object from a music search.
 */
package mx.valnelix.resolver.interfaces;

import mx.valnelix.resolver.core.music.model.SongSearchResults;

public interface MusicReturnInterface {
    void returnResult(SongSearchResults results);
}
