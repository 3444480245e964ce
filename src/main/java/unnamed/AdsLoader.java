package unnamed;

import android.app.Activity;

/**
 * Screen ads: loads the interstitial of a screen's AdUnit and shows it once loaded.
 */
public class AdsLoader {

    public static AdController loadAd(Activity activity, String screen) {
        return loadAd(activity, screen, null);
    }

    public static AdController loadAd(Activity activity, String screen, AdListener listener) {
        AdController controller = new AdController(activity, screen, listener, true);
        controller.load();
        return controller;
    }
}
