/*
 * Holds the push NotificationConfig in a static field for other code to read. A given config is
 * used to post or clear the update-downloaded notification. The config's id serves as both the
 * notification id and the PendingIntent request code, so clear cancels what notifyDownloaded
 * posted for the same config.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.utilities.AndroidUtilities;

import mx.midavel.R;
import mx.midavel.activities.UpdateManagerActivity;

/**
 * Notificaciones de la app: la configuración de las push y la notificación de update descargado.
 */
public class PushManager {

    private static NotificationConfig config;

    public static void setConfig(NotificationConfig notificationConfig) {
        config = notificationConfig;
    }

    public static NotificationConfig getConfig() {
        return config;
    }

    public static void notifyDownloaded(NotificationConfig notificationConfig) {
        Context context = AndroidUtilities.context;
        // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31, hence
        // the version check. FLAG_UPDATE_CURRENT updates an earlier pending intent with the same
        // request code instead of creating another.
        PendingIntent open = PendingIntent.getActivity(context, notificationConfig.id, new Intent(context, UpdateManagerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationManagerCompat.from(context).notify(notificationConfig.id, new NotificationCompat.Builder(context, notificationConfig.channelId)
                .setSmallIcon(notificationConfig.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Actualización descargada. Toca para instalar.")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    public static void clear(NotificationConfig notificationConfig) {
        NotificationManagerCompat.from(AndroidUtilities.context).cancel(notificationConfig.id);
    }

    public static void launch(NotificationConfig notificationConfig, String packageName) {
        Context context = AndroidUtilities.context;
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
