package unnamed;

/**
 * The networks an AdUnit can name, by their name in the remote configuration.
 */
public enum AdNetwork {
    AdmobNativeAsBanner("admob_native_banner"),
    Admob("admob"),
    AppBrain("appbrain"),
    StartApp("startapp"),
    Mobfox("mobfox");

    private final String networkName;

    AdNetwork(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
