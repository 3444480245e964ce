package mx.elviren.model;

/**
 * One network of an AdUnit. internalId is the network's own placement id.
 */
public class Network {
    public int order;
    public String name;
    public boolean enabled;
    public String internalId;
}
