/*
 * Plain data for one resolved stream, built by the ResolverCore factories and read by
 * HlsWebServer. The @SerializedName keys fix the JSON names Gson uses.
 */
package mx.valnelix.resolver.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class UrlResult {
    @SerializedName("friendlyProviderName")
    public String friendlyProviderName;
    public int playerToUse;
    public String playerToUseRule;

    @SerializedName("originalUrl")
    public String originalUrl;
    @SerializedName("finalUrl")
    public String finalUrl;
    /**
     * Upstream playlist URL. HlsWebServer puts it into its proxy link and serves only a playlist
     * url that matches it.
     */
    @SerializedName("hls_url")
    public String hls_url;
    @SerializedName("headers")
    public HashMap<String, String> headers = null;
    /**
     * HlsWebServer reads serverTimeOutInSeconds, tsBaseUrl and tsParams from this map.
     */
    @SerializedName("extra_params")
    public HashMap<String, String> extraParams = null;
    /**
     * Substring replacements HlsWebServer applies to each requested segment name.
     */
    @SerializedName("replaces")
    public HashMap<String, String> replaces = null;
    @SerializedName("cast_params")
    public HashMap<String, String> castParams = null;
    @SerializedName("OPTION_ON_PAGE_FINISHED")
    public String OPTION_ON_PAGE_FINISHED;
    @SerializedName("OPTION_ON_DOUBLE_TAP")
    public String OPTION_ON_DOUBLE_TAP;
    @SerializedName("OPTION_KEYWORDS_TO_BLOCK")
    public String[] OPTION_KEYWORDS_TO_BLOCK;
    @SerializedName("OPTION_URLS_TO_FIND")
    public String[] OPTION_URLS_TO_FIND;
    @SerializedName("OPTION_URLS_TO_REPLACE")
    public String[] OPTION_URLS_TO_REPLACE;


}
