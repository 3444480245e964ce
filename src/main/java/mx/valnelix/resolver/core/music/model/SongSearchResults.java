/*
 * Wraps the JSON items array as a list of SongSearchResultItem, and builds single items from loose
 * string fields.
 */
package mx.valnelix.resolver.core.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SongSearchResults {

    @SerializedName("items")
    public List<SongSearchResultItem> songSearchResultItems;

    /**
     * The list starts empty, so a response without an items key gives an empty list instead of
     * null.
     */
    public SongSearchResults() {
        songSearchResultItems = new ArrayList<>();
    }

    /**
     * The item's snippet and thumbnails are replaced with new objects, and setHighThumbnail then
     * creates the high Thumbnail holding songThumb.
     */
    public static SongSearchResultItem getFromData(String songTitle, String songArtists, String songThumb, String songUrl) {
        SongSearchResultItem search = new SongSearchResultItem();
        search.setSnippet(new Snippet());
        search.setArtist(songArtists);
        search.getSnippet().title = songTitle;
        search.setDownloadUrl(songUrl);
        search.getSnippet().thumbnails = new Thumbnails();
        search.getSnippet().thumbnails.setHighThumbnail(songThumb);

        return search;
    }

    public List<SongSearchResultItem> getSongSearchResultItems() {
        return songSearchResultItems;
    }
}
