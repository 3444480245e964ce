package unnamed;

import android.content.Context;

import mx.elviren.views.Banner;
import stubs.ads.AdSdk;

/**
 * Loads a StartApp banner into a Banner; StartApp identifies the app by its API key.
 */
public class StartAppLoader {
    private final String adUnitId;

    public StartAppLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadBanner(Context context, Banner banner, AdListener listener) {
        String name = AdNetwork.StartApp.getNetworkName();
        AdLog.debug(adUnitId, "StartApp banner");
        AdSdk.loadBanner(context, name, AdUnitUtils.keyOf(name), AdUnitUtils.showIn(banner, name, listener));
    }
}
