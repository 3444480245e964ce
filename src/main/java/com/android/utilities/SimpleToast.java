package com.android.utilities;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts with the application context, shown on the main thread from any thread.
 */
public class SimpleToast {

    private static void show(String text, int duration, boolean center) {
        Threads.runOnUiThread(() -> {
            Toast toast = Toast.makeText(AndroidUtilities.context, text, duration);
            if (center)
                toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showCenterLong(String text) {
        show(text, Toast.LENGTH_LONG, true);
    }

    /**
     * Shown only in the configuration's debug mode.
     */
    public static void showDebugShort(String text) {
        if (AndroidUtilities.configuration != null && AndroidUtilities.configuration.isDebugMode())
            showShort(text);
    }
}
