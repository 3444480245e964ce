/*
 * Stand-in for the StartApp SDK's StartAppSDK (ad network service, not served here): it only keeps
 * whether "return ads" (an ad shown when the user comes back to the app) are enabled.
 */
package com.startapp.sdk.adsbase;

public class StartAppSDK {
    private static boolean returnAds = true;

    public static void enableReturnAds(boolean enable) {
        returnAds = enable;
    }

    public static boolean isReturnAdsEnabled() {
        return returnAds;
    }
}
