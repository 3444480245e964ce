/*
 * Reads string and boolean values from the app's default SharedPreferences through the library
 * context. read and the string readSharedPreference do the same lookup.
 */
package com.android.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default SharedPreferences (the ones a settings screen writes).
 */
public class Preferences {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidUtilities.context);
    }

    public static String read(String key, String defaultValue) {
        // getString throws ClassCastException when the key holds a value that is not a string.
        return preferences().getString(key, defaultValue);
    }

    public static String readSharedPreference(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static boolean readSharedPreference(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }
}
