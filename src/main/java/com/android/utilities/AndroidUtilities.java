/*
 * Holds the library's shared state, which the other helpers read through static fields: the
 * configuration given to init and the context taken from it. init must therefore run before any
 * helper or channel lookup is used.
 */
package com.android.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.utilities.configuration.UtilitiesConfiguration;
import com.android.utilities.notifications.NotificationChannelCompat;

/**
 * The library's global state: the application context and the configuration given to init.
 */
public class AndroidUtilities {

    /**
     * Key of the update manager's channel in the configuration's channel map.
     */
    public static final String UPDATE_MANAGER_CHANNEL = "update_manager";

    /**
     * Both fields stay null until init runs.
     */
    public static Context context;
    public static UtilitiesConfiguration configuration;

    public static void init(UtilitiesConfiguration configuration) {
        AndroidUtilities.configuration = configuration;
        context = configuration.getContext();

        // Notification channels exist only from API 26, so older devices skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            for (NotificationChannelCompat channel : configuration.getPushChannels().values()) {
                // Every push channel of the configuration is registered under its id, name and
                // importance.
                manager.createNotificationChannel(new NotificationChannel(channel.getId(), channel.name, channel.importance));
            }
        }
    }

    /**
     * Null when the configuration has no channel under the update manager key.
     */
    public static NotificationChannelCompat getNotificationChannelForUpdateManager() {
        return configuration.getPushChannels().get(UPDATE_MANAGER_CHANNEL);
    }
}
