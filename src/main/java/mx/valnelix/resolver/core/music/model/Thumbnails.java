/*
 * Holds the high-resolution thumbnail and returns its URL, filling in a missing Thumbnail or URL
 * with an empty value when read. URLs on one cover path also get a size query appended.
 */
package mx.valnelix.resolver.core.music.model;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {

    @SerializedName("high")
    public Thumbnail high;

    /**
     * Reading changes the object: a missing high or url is created and stored, so both are
     * non-null after the first call.
     */
    public String getHighThumbnail() {
        if (high == null)
            high = new Thumbnail();

        if (high.url == null)
            high.url = "";

        // With high.url ending in get_cover_v2/7, this returns get_cover_v2/7?size=high. Any other
        // URL, including an empty one, comes back unchanged.
        if(high.url.contains("music-covers.example/api/get_cover_v2/"))
            return high.url + "?size=high";

        return high.url;
    }

    // Only the high-resolution URL is stored, so it is returned here as well
    public String getLowThumbnail() {
        if (high == null)
            high = new Thumbnail();

        if (high.url == null)
            high.url = "";

        if(high.url.contains("music-covers.example/api/get_cover_v2/"))
            return high.url + "?size=high";

        return high.url;
    }

    /**
     * This always replaces high with a new Thumbnail. The concatenation with an empty string turns
     * a null url into the text "null".
     */
    public void setHighThumbnail(String url) {
        high = new Thumbnail();
        high.url = "" + url;
    }
}
