package mx.obdelix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one host and ip pair, filled from the JSON keys host and ip.
 */
public class DnsEntry {

    @SerializedName("host")
    public String host;

    @SerializedName("ip")
    public String ip;

}
