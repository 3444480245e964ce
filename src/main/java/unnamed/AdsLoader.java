package unnamed;

import android.app.Activity;

/**
 * Screen ads: loads the interstitial of a screen's AdUnit and shows it once loaded, unless the
 * activity's saved state tells it was already shown.
 */
public class AdsLoader {

    public static AdController loadAd(Activity activity, String screen) {
        return loadAd(activity, screen, null);
    }

    public static AdController loadAd(Activity activity, String screen, AdListener listener) {
        AdController controller = new AdController(activity, screen, listener, true);
        controller.restoreState(AdManager.getInstance().getSavedState(activity));
        controller.load();
        return controller;
    }
}
