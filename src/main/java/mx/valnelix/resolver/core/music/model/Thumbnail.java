/*
 * Gson model of one thumbnail, holding only its image URL.
 */
package mx.valnelix.resolver.core.music.model;

import com.google.gson.annotations.SerializedName;

public class Thumbnail {
    @SerializedName("url")
    public String url;
}
