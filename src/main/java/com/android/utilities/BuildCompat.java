/*
 * Exposes the running device's API level as a static call.
 */
package com.android.utilities;

import android.os.Build;

public class BuildCompat {

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }
}
