/*
 * Stand-in for the MobFox SDK (ad network service, not served here). A banner is a plain solid
 * view with the word "Ad", tagged with its MFXBanner; a banner without an inventory hash fails.
 */
package com.mobfox.android;

import android.content.Context;
import android.view.View;

import stubs.ads.AdSdk;

public class MobfoxSDK {

    public interface MFXBannerListener {
        void onBannerLoaded(MFXBanner banner);

        void onBannerLoadFailed(MFXBanner banner, String error);
    }

    public static class MFXBanner {
        final Context context;
        final String invh;
        final MFXBannerListener listener;
        View view;
        boolean released;

        MFXBanner(Context context, String invh, MFXBannerListener listener) {
            this.context = context;
            this.invh = invh;
            this.listener = listener;
        }

        public View getView() {
            return view;
        }

        public boolean isReleased() {
            return released;
        }
    }

    public static MFXBanner createBanner(Context context, String invh, MFXBannerListener listener) {
        return new MFXBanner(context, invh, listener);
    }

    public static void loadBanner(MFXBanner banner) {
        AdSdk.loadBanner(banner.context, "mobfox", banner.invh, new AdSdk.Callback<View>() {
            @Override
            public void onLoaded(View ad) {
                if (banner.released) return;
                ad.setTag(banner);
                banner.view = ad;
                banner.listener.onBannerLoaded(banner);
            }

            @Override
            public void onFailed(String error) {
                if (!banner.released) banner.listener.onBannerLoadFailed(banner, error);
            }
        });
    }

    public static void releaseBanner(MFXBanner banner) {
        banner.released = true;
        banner.view = null;
    }
}
