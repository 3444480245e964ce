/*
 * Turns one AdMob request into a Banner's content. The plain banner goes straight to the shared
 * showIn callback; the native request inflates the given layout, fills four text views from the
 * native ad's fields, applies nonzero colors, then hands the view to the same callback, so
 * success, failure and the destroyed check work alike for both.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mx.elviren.R;
import mx.elviren.views.Banner;
import stubs.ads.AdSdk;

/**
 * Loads an AdMob banner, or an AdMob native ad laid out as a banner, into a Banner.
 */
public class AdmobLoader {
    /**
     * Used only as the log tag.
     */
    private final String adUnitId;

    public AdmobLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadBanner(Context context, String internalId, Banner banner, AdListener listener) {
        AdLog.debug(adUnitId, "AdMob banner " + internalId);
        String name = AdNetwork.Admob.getNetworkName();
        AdSdk.loadBanner(context, name, internalId, AdUnitUtils.showIn(banner, name, listener));
    }

    /** Colors of 0 keep the layout's own. */
    public void loadNativeBanner(Context context, String internalId, int layoutRes, Banner banner,
                                 int backgroundColor, int titleColor, int subtitleColor, int summaryColor,
                                 int actionColor, int actionTextColor, AdListener listener) {
        AdLog.debug(adUnitId, "AdMob native " + internalId);
        // The native request reports under its own network name, so listeners can tell it apart
        // from the plain banner.
        String name = AdNetwork.AdmobNativeAsBanner.getNetworkName();
        AdSdk.Callback<View> show = AdUnitUtils.showIn(banner, name, listener);
        AdSdk.loadNative(name, internalId, new AdSdk.Callback<AdSdk.NativeAd>() {
            @Override
            public void onLoaded(AdSdk.NativeAd ad) {
                // Inflated without attaching; showIn then adds it to the banner at match-parent
                // size.
                View view = LayoutInflater.from(context).inflate(layoutRes, banner, false);
                if (backgroundColor != 0) view.setBackgroundColor(backgroundColor);
                bind(view, R.id.native_title, ad.headline, titleColor, 0);
                bind(view, R.id.native_subtitle, ad.advertiser, subtitleColor, 0);
                bind(view, R.id.native_summary, ad.body, summaryColor, 0);
                // The action view takes actionColor as its background and actionTextColor as its
                // text color.
                bind(view, R.id.native_action, ad.callToAction, actionTextColor, actionColor);
                show.onLoaded(view);
            }

            @Override
            public void onFailed(String error) {
                // Failure goes through showIn so it is logged and reported just like a banner
                // failure.
                show.onFailed(error);
            }
        });
    }

    private static void bind(View root, int id, String text, int color, int background) {
        // The layout must contain all four ids; a missing one yields a null view here.
        TextView view = root.findViewById(id);
        view.setText(text);
        // Zero means keep the layout's color, so a color of exactly 0, transparent black, can't be
        // applied this way.
        if (color != 0) view.setTextColor(color);
        if (background != 0) view.setBackgroundColor(background);
    }
}
