/*
 * Sends ad-library messages to Logcat; a null tag is logged as the text "null".
 */
package unnamed;

import android.util.Log;

public class AdLog {
    public static void debug(String tag, String msg) {
        Log.d(String.valueOf(tag), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(String.valueOf(tag), msg);
    }
}
