/*
 * Builds a new map on each call: downloads at low importance and updates at default importance.
 * The updates entry's key is the library constant, while its channel id is the MD5 of its own
 * title, so that entry's key and id are different strings.
 */
package unnamed;

import android.app.NotificationManager;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Strings;
import com.android.utilities.notifications.NotificationChannelCompat;

import java.util.HashMap;

/**
 * The app's notification channels, keyed by id (the update manager's under its library key).
 */
public class PushChannels {
    public static HashMap<String, NotificationChannelCompat> getChannels() {
        HashMap<String, NotificationChannelCompat> channels = new HashMap<>();
        String downloads = NotificationChannels.DOWNLOADS.getId();
        channels.put(downloads, new NotificationChannelCompat(downloads, "Descargas", NotificationManager.IMPORTANCE_LOW));
        channels.put(AndroidUtilities.UPDATE_MANAGER_CHANNEL, new NotificationChannelCompat(Strings.md5("Actualizaciones de la aplicación"), "Actualizaciones", NotificationManager.IMPORTANCE_DEFAULT));
        return channels;
    }
}
