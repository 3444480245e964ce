/*
 * Holds one song search hit, which Gson maps from JSON by the key in each @SerializedName and
 * which code can also fill through plain getters and setters. The constructor builds the snippet,
 * its thumbnails and the high Thumbnail up front, so snippet.thumbnails.high can be walked without
 * null checks when the JSON leaves them out. SongSearchResults.getFromData builds items by hand
 * through the same setters.
 */
package mx.valnelix.resolver.core.music.model;

import com.google.gson.annotations.SerializedName;

public class SongSearchResultItem {

    /**
     * Unlike snippet, the constructor does not set this, so it stays null unless the JSON or setId
     * provides one.
     */
    @SerializedName("id")
    public Id id;

    @SerializedName("snippet")
    public Snippet snippet;

    /**
     * Defaults to false when the video key is absent, but an explicit JSON null stores null, so
     * getHaveVideo can return null.
     */
    @SerializedName("video")
    public Boolean haveVideo = false;

    /**
     * A primitive field, so it reads 0 when fileWeight is absent.
     */
    @SerializedName("fileWeight")
    public long weight;

    @SerializedName("filePath")
    public String filePath;

    @SerializedName("providerName")
    public String providerName;

    @SerializedName("realProviderName")
    public String realProviderName;

    /**
     * Reads 0.0 when the similarity key is absent.
     */
    @SerializedName("similarity")
    public double similarity;

    @SerializedName("album_name")
    public String album_name;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("artist")
    public String artist;

    @SerializedName("duration")
    public String duration;

    @SerializedName("bitrate")
    public String bitrate;

    /**
     * This is stored separately from the string duration, and nothing in this class keeps the two
     * in step; the same holds for bitrate_long and bitrate.
     */
    @SerializedName("duration_long")
    public long duration_long;

    @SerializedName("bitrate_long")
    public long bitrate_long;

    @SerializedName("tmpUrl")
    public String tmpUrl;

    /**
     * Gson can use this no-argument constructor, so the thumbnail chain built here survives when
     * the JSON has no snippet key.
     */
    public SongSearchResultItem() {
        snippet = new Snippet();
        snippet.thumbnails = new Thumbnails();
        snippet.thumbnails.high = new Thumbnail();
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public long getDuration_long() {
        return duration_long;
    }

    public void setDuration_long(long duration_long) {
        this.duration_long = duration_long;
    }

    public long getBitrate_long() {
        return bitrate_long;
    }

    public void setBitrate_long(long bitrate_long) {
        this.bitrate_long = bitrate_long;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Id getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Boolean getHaveVideo() {
        return haveVideo;
    }

    public long getWeight() {
        return weight;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getRealProviderName() {
        return realProviderName;
    }

    public double getSimilarity() {
        return similarity;
    }

    public void setHaveVideo(Boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setRealProviderName(String realProviderName) {
        this.realProviderName = realProviderName;
    }

    public void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    public void setId(Id id) {
        this.id = id;
    }

    /**
     * Replacing the snippet discards the thumbnail chain the constructor built, so callers passing
     * a fresh Snippet must set its thumbnails again, as getFromData does.
     */
    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public String getTmpUrl() {
        return tmpUrl;
    }

    public void setTmpUrl(String tmpUrl) {
        this.tmpUrl = tmpUrl;
    }
}
