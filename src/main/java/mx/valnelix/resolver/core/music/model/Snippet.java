/*
 * Gson model of a result snippet: its title and its thumbnails object.
 */
package mx.valnelix.resolver.core.music.model;

import com.google.gson.annotations.SerializedName;

public class Snippet {
    @SerializedName("title")
    public String title;

    @SerializedName("thumbnails")
    public Thumbnails thumbnails;
}
