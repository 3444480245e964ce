/*
 * Thin wrappers over android.util.Log for four levels, plus helpers that turn a throwable's full
 * stack trace, causes included, into text and log it at error level under the tag Logs.
 */
package com.android.utilities;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logs {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace into a StringWriter captures the text the console would print.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void logException(Throwable throwable) {
        Log.e("Logs", exceptionToString(throwable));
    }
}
