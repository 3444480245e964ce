/*
 * Stand-in for the ad networks' SDKs (AdMob, AppBrain, StartApp, Mobfox): ad networks are services
 * not served here. An ad is a plain solid view with the word "Ad". As with the SDKs, a request
 * without a placement or app id fails, and every answer arrives later on the main thread.
 */
package stubs.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdSdk {

    public interface Callback<T> {
        void onLoaded(T ad);

        void onFailed(String error);
    }

    /** The assets of a native ad, laid out by the app. */
    public static class NativeAd {
        public final String headline = "Ad";
        public final String advertiser;
        public final String body = "Anuncio";
        public final String callToAction = "Abrir";

        NativeAd(String advertiser) {
            this.advertiser = advertiser;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The ad itself; its content description names the network that served it. */
    public static View adView(Context context, String network) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF607D8B);
        view.setContentDescription(network);
        return view;
    }

    public static void loadBanner(Context context, String network, String id, Callback<View> callback) {
        answer(id, callback, () -> adView(context, network));
    }

    public static void loadNative(String network, String id, Callback<NativeAd> callback) {
        answer(id, callback, () -> new NativeAd(network));
    }

    /** A full-screen dialog holding the ad; a tap or back closes it. */
    public static void loadInterstitial(Activity activity, String network, String id, Callback<Dialog> callback) {
        answer(id, callback, () -> {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View view = adView(activity, network);
            view.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(view);
            return dialog;
        });
    }

    interface Factory<T> {
        T make();
    }

    private static <T> void answer(String id, Callback<T> callback, Factory<T> factory) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(id)) {
                callback.onFailed("No placement id");
            } else {
                callback.onLoaded(factory.make());
            }
        });
    }
}
