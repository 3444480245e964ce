/*
 * Stores values in a private SharedPreferences file. Each value may have a companion long under
 * key + "__expiry" that holds its deadline in milliseconds. write picks the typed setter from the
 * value's runtime class and sets or clears the deadline in the same edit. read returns the stored
 * value only while its deadline has not passed and its class fits the default.
 */
package com.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences values that may expire: a value written with seconds > 0 reads as the
 * default once that time has passed.
 */
public class ExpirablePreferences {

    private static final String EXPIRY = "__expiry";

    private static SharedPreferences preferences() {
        return AndroidUtilities.context.getSharedPreferences("expirable_preferences", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T read(String key, T defaultValue) {
        SharedPreferences preferences = preferences();
        long expiry = preferences.getLong(key + EXPIRY, 0);
        Object value = preferences.getAll().get(key);
        // A value of another class than the default, for example a stored String read with an
        // Integer default, gives the default instead of a ClassCastException.
        if (value == null || (expiry > 0 && expiry < java.lang.System.currentTimeMillis())
                || (defaultValue != null && !defaultValue.getClass().isInstance(value)))
            return defaultValue;
        return (T) value;
    }

    public static void write(String key, Object value) {
        write(key, value, 0);
    }

    public static void write(String key, Object value, int seconds) {
        SharedPreferences.Editor editor = preferences().edit();
        // Any other type, such as a Double, is stored as its toString text, so reading it back
        // with a Double default returns the default.
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, value == null ? null : value.toString());
        if (seconds > 0)
            editor.putLong(key + EXPIRY, java.lang.System.currentTimeMillis() + seconds * 1000L);
        else
            editor.remove(key + EXPIRY);
        editor.apply();
    }
}
