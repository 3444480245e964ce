/*
 * Opens a URL by starting, from the given activity, the activity that handles ACTION_VIEW for it.
 */
package com.android.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SystemRouter {

    public static void startBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
