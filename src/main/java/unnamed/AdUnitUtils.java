/*
 * Looks up the remote AppConfig by unit id and network name, and builds the shared callback that
 * puts a loaded ad view into a Banner and reports the result to an AdListener. The loaders call
 * keyOf and showIn, and AdController calls the two finders; a missing list or no match yields
 * null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.elviren.views.Banner;
import mx.elviren.model.AdUnit;
import mx.elviren.model.ApiKey;
import mx.elviren.model.AppConfig;
import mx.elviren.model.Network;
import stubs.ads.AdSdk;

public class AdUnitUtils {

    public static AdUnit findAdUnit(String adUnitId, List<AdUnit> adUnits) {
        if (adUnits != null) {
            for (AdUnit adUnit : adUnits) {
                // Units with a null id are skipped, a null adUnitId never matches, and the first
                // match wins if ids repeat.
                if (adUnit.id != null && adUnit.id.equals(adUnitId)) return adUnit;
            }
        }
        return null;
    }

    public static ApiKey findApiKey(AppConfig appConfig, String networkName) {
        if (appConfig != null && appConfig.apiKeys != null) {
            for (ApiKey apiKey : appConfig.apiKeys) {
                // networkName must not be null; the first key listed for the network wins.
                if (networkName.equals(apiKey.network)) return apiKey;
            }
        }
        return null;
    }

    /** The key of an enabled ApiKey of the network, or null. */
    static String keyOf(String networkName) {
        ApiKey apiKey = findApiKey(AdManager.getInstance().getAppConfig(), networkName);
        // A disabled key counts as missing, so callers get null for it.
        return apiKey != null && apiKey.enabled ? apiKey.key : null;
    }

    /** SDK callback that puts a loaded ad in the banner (unless destroyed) and reports to the listener. */
    static AdSdk.Callback<View> showIn(Banner banner, String networkName, AdListener listener) {
        return new AdSdk.Callback<View>() {
            @Override
            public void onLoaded(View ad) {
                // The listener still hears of success when the banner was destroyed and the ad was
                // not added.
                if (!Banner.isDestroyed(banner)) {
                    // Clears any earlier ad so the banner holds only one view.
                    banner.removeAllViews();
                    banner.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                listener.onNetworkLoaded(networkName);
            }

            @Override
            public void onFailed(String error) {
                AdLog.debug(Banner.getLogTag(banner), networkName + ": " + error);
                listener.onNetworkFailed(networkName);
            }
        };
    }

    public static void trackLoad(AdUnit adUnit, Network network, String screenName, String tag) {
        AdLog.debug(tag, "load " + adUnit.id + "/" + network.name + " screen " + screenName);
    }
}
