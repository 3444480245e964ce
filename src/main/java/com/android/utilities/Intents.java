package com.android.utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class Intents {

    public static void startService(Class<?> service) {
        Context context = AndroidUtilities.context;
        try {
            context.startService(new Intent(context, service));
        } catch (IllegalStateException e) {
            // Android O and later refuse a background app's service start.
            Logs.logException(e);
        }
    }

    /**
     * Android O and later deliver no implicit broadcast to manifest receivers, so each matching
     * receiver gets an explicit copy.
     */
    public static void sendImplicitBroadcast(Intent intent) {
        Context context = AndroidUtilities.context;
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }

    public static void startUninstallIntent(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
