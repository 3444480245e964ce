package mx.elviren.model;

import java.util.List;

/**
 * Remote ad configuration of the app, as served by the roller endpoint.
 */
public class AppConfig {
    public List<AdUnit> adUnitList;
    public List<ApiKey> apiKeys;
    public List<String> disabledNetworks;
}
