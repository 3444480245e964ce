package unnamed;

/**
 * Result of one network's ad request.
 */
public interface AdListener {
    void onNetworkLoaded(String networkName);

    void onNetworkFailed(String networkName);
}
