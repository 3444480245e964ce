package unnamed;

import android.content.Context;

import mx.elviren.views.Banner;
import stubs.ads.AdSdk;

/**
 * Loads an AppBrain banner into a Banner; AppBrain identifies the app by its API key.
 */
public class AppBrainLoader {
    private final String adUnitId;

    public AppBrainLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadBanner(Context context, Banner banner, AdListener listener) {
        String name = AdNetwork.AppBrain.getNetworkName();
        AdLog.debug(adUnitId, "AppBrain banner");
        AdSdk.loadBanner(context, name, AdUnitUtils.keyOf(name), AdUnitUtils.showIn(banner, name, listener));
    }
}
