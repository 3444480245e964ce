package com.android.utilities;

import android.content.pm.PackageManager;

/**
 * Device-level helpers; written fully qualified by callers, as it shares its name with java.lang.System.
 */
public class System {

    public static boolean isPackageInstalled(String packageName) {
        try {
            AndroidUtilities.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the app's process (an Android process has no exit status to give).
     */
    public static void exit(int status) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
