package mx.obbevo.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tonyodev.fetch2.Fetch;

/**
 * Started after each completed or failed download: starts the next queued one, and stops itself
 * when nothing is left.
 */
public class DownloadManagerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Fetch.getInstance().startNext()) stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
