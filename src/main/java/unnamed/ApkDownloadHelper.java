/*
 * Downloads the update APK behind a blocking progress dialog, then either records the file path
 * and opens the installer or falls back to the manual-install help. The copy runs on a worker
 * thread; the dialog, listener callbacks and activity start run back on the UI thread, and
 * onDialogShown is paired with onDialogHidden.
 */
package unnamed;

import android.app.Activity;

import com.android.utilities.ExpirablePreferences;
import com.android.utilities.Logs;
import com.android.utilities.Net;
import com.android.utilities.Threads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga directa del apk desde la pantalla del update; si falla muestra la ayuda de instalación manual.
 */
public class ApkDownloadHelper {

    public static void downloadApk(Activity activity, String apkUrl, UpdateScreenListener listener) {
        Dialog.DialogBuilder db = new Dialog.DialogBuilder(activity);
        db.setTitle("Descargando actualización");
        db.setMessage("Espera un momento por favor");
        // Not cancelable, so the user waits for the result.
        db.setCancelable(false);
        db.setIndeterminate(true, 0);
        Dialog dialog = db.create();
        dialog.show();
        listener.onDialogShown();
        Threads.run(() -> {
            // The same file name each time, so a new download overwrites the previous one.
            File apk = new File(activity.getExternalCacheDir(), "update_manual.apk");
            boolean downloaded = download(apkUrl, apk);
            Threads.runOnUiThread(() -> {
                dialog.cancel();
                listener.onDialogHidden();
                if (downloaded) {
                    // The path is stored under UpdateInstaller's key before the install screen
                    // opens.
                    ExpirablePreferences.write(UpdateInstaller.getInstance().getApkPathKey(), apk.getAbsolutePath());
                    activity.startActivity(AppIntents.installApkIntent(apk));
                } else {
                    // Every failure, HTTP or I/O, is reported with the same reason.
                    listener.showManualInstallHelp(DownloadError.ERROR_EXCEPTION.getReason());
                }
            });
        });
    }

    private static boolean download(String url, File dest) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Net.route(url)).openConnection();
            // Any non-2xx status fails without writing the file, e.g. 404 / 100 = 4.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Logs.logException(e);
            return false;
        }
    }
}
