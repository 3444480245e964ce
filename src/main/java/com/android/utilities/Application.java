package com.android.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Helpers about the running application (not an android.app.Application).
 */
public class Application {

    public static String getPackageName() {
        return AndroidUtilities.context.getPackageName();
    }

    public static String getString(int resId) {
        return AndroidUtilities.context.getString(resId);
    }

    public static int getVersionCode() {
        try {
            return AndroidUtilities.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Clears all the app's data; the platform then ends the app's process.
     */
    public static void clearApplicationDataAndFinish() {
        ((ActivityManager) AndroidUtilities.context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    /**
     * Goes to the home screen and ends the app's process.
     */
    public static void finishApplication(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
