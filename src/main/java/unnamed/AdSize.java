package unnamed;

/**
 * The AdUnit.ad_size values of the remote configuration.
 */
public enum AdSize {
    Banner("banner"),
    Interstitial("interstitial");

    private final String adSize;

    AdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAdSize() {
        return adSize;
    }
}
