package mx.obbevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Intents;
import com.android.utilities.Logs;

/**
 * The background push service. Push delivery is not served here, so it only stays started until
 * stopped.
 */
public class NotificationService extends Service {

    public static void start() {
        Intents.startService(NotificationService.class);
    }

    public static void stop(String reason) {
        Logs.info("NotificationService", "stop: " + reason);
        AndroidUtilities.context.stopService(new Intent(AndroidUtilities.context, NotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
