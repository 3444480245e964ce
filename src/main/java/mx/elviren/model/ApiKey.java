package mx.elviren.model;

/**
 * The credentials of one ad network in the remote configuration.
 */
public class ApiKey {
    public String network;
    public String key;
    public boolean enabled;
}
