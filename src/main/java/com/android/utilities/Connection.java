/*
 * Reports whether the device has an active network that is connected, using the context set by
 * AndroidUtilities.init.
 */
package com.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AndroidUtilities.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
