package com.android.utilities;

import android.os.Handler;
import android.os.Looper;

public class Threads {

    /**
     * Runs the task on a new background thread.
     */
    public static void run(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Posts the task to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
