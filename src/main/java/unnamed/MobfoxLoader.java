/*
 * Requests one Mobfox banner per loadBanner call and passes the outcome to AdUnitUtils.showIn.
 * showIn puts the loaded view into the Banner or reports the failure to the listener under the
 * network's name.
 */
package unnamed;

import android.content.Context;

import com.mobfox.android.MobfoxSDK;

import mx.elviren.views.Banner;

/**
 * Loads a Mobfox banner into a Banner. Its view keeps the MFXBanner as tag, so Banner.destroy()
 * can release it.
 */
public class MobfoxLoader {
    private final String adUnitId;

    public MobfoxLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadBanner(Context context, String internalId, Banner banner, AdListener listener) {
        String name = AdNetwork.Mobfox.getNetworkName();
        AdLog.debug(adUnitId, "Mobfox banner " + internalId);
        MobfoxSDK.loadBanner(MobfoxSDK.createBanner(context, internalId, new MobfoxSDK.MFXBannerListener() {
            @Override
            public void onBannerLoaded(MobfoxSDK.MFXBanner mfxBanner) {
                AdUnitUtils.showIn(banner, name, listener).onLoaded(mfxBanner.getView());
            }

            @Override
            public void onBannerLoadFailed(MobfoxSDK.MFXBanner mfxBanner, String error) {
                // A failed banner is released at once, because no Banner view will hold it for a
                // later release.
                MobfoxSDK.releaseBanner(mfxBanner);
                AdUnitUtils.showIn(banner, name, listener).onFailed(error);
            }
        }));
    }
}
