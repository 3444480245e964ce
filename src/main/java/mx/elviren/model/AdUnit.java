package mx.elviren.model;

import java.util.List;

/**
 * A remotely configured ad placement: its networks are tried in the order of Network.order.
 */
public class AdUnit {
    public String id;
    public String name;
    public boolean enabled;
    public String ad_size;
    /** Seconds between automatic reloads of a banner. */
    public long refreshTime = 30;
    public List<Network> networkList;
}
