package com.android.utilities;

import android.app.Activity;
import android.os.Build;

public class Activities {

    /**
     * True when there is no activity or it is finishing or destroyed, so no UI should be shown on it.
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
