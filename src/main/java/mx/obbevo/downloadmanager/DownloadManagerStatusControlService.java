/*
 * Receives pause and resume requests from a download's notification as service starts, applies
 * them to the download engine, and then ends that start at once.
 */
package mx.obbevo.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tonyodev.fetch2.Fetch;

/**
 * Pauses ("Pausar") or resumes ("Reanudar") the download "download_id" from its notification.
 */
public class DownloadManagerStatusControlService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("download_id", -1);
            String action = intent.getStringExtra("action");
            // The action match is exact and case-sensitive; any other or missing action does
            // nothing.
            if ("Pausar".equals(action)) Fetch.getInstance().pause(id);
            else if ("Reanudar".equals(action)) Fetch.getInstance().resume(id);
        }
        // Stopping by startId keeps the service running if a newer start arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
