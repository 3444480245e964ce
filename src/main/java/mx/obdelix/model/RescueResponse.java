package mx.obdelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson root of a rescue JSON: the dns list of DnsEntry pairs and the nested RescueConfig, either
 * of which is null when its key is absent.
 */
public class RescueResponse {

    @SerializedName("dns")
    public ArrayList<DnsEntry> dns;

    @SerializedName("config")
    public RescueConfig config;
}
