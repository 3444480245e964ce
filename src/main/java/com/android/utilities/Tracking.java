package com.android.utilities;

import android.app.Activity;

/**
 * Screen views for analytics. Analytics is a service not served here: a view is recorded in the
 * log, and only when the configuration enables analytics.
 */
public class Tracking {

    public static void trackView(Activity activity, String screenName) {
        if (AndroidUtilities.configuration != null && AndroidUtilities.configuration.isAnalyticsEnabled())
            Logs.info("Tracking", "view " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }
}
