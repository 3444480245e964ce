package mx.obdelix.base;

/**
 * Holds a fixed hostname-to-IP table as strings of the form hostname_ip, searched by exact
 * hostname in getIpByHostname.
 */
public class Hosts {

    public static String[] hosts = {
            "listings.example_203.0.113.1",
            "tv.streamhost.example_203.0.113.1",
            "catalog.example_203.0.113.2",
            "pv.streamhost.example_203.0.113.2",
            "mus.streamhost.example_203.0.113.2",
            "ads.streamhost.example_203.0.113.2",
            "adserver.apihost.example_203.0.113.2",
            "yx.streamhost.example_203.0.113.2",
            "sports.streamhost.example_203.0.113.3",
            "providers.streamhost.example_203.0.113.1",
            "github.com_192.30.253.112",
            "raw.githubusercontent.com_151.101.0.133"
    };

    public static String getIpByHostname(String hostname) {
        for (String host : hosts) {
            // Splitting on underscore assumes the hostname has none; an entry with extra
            // underscores would return its second piece, not the address.
            String[] hostSplit = host.split("_");
            if (hostSplit[0].trim().equals(hostname)) {
                return hostSplit[1].trim();
            }
        }
        // An empty string, not null, signals that no entry matched.
        return "";
    }
}
