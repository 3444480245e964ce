/*
 * Checks for an app update and downloads its APK through DownloadManager as a foreground service.
 * Each start fetches the update JSON on a background thread, online when connected, otherwise from
 * cache with a network fallback. It then either re-announces an already valid download, starts a
 * new download when the remote version is higher than the installed version code, or reports that
 * there is no update. The download loop polls DownloadManager every 1.5 seconds until success or
 * failure, keeping the download id stored while it runs. Failures go to StatusReporter when an
 * alternate APK URL exists, otherwise to a failure broadcast.
 */
package mx.midavel.service;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Application;
import com.android.utilities.Connection;
import com.android.utilities.ExpirablePreferences;
import com.android.utilities.Intents;
import com.android.utilities.Logs;
import com.android.utilities.Threads;

import java.io.File;

import mx.midavel.R;
import mx.midavel.model.Version;

import unnamed.CacheKeys;
import unnamed.DownloadError;
import unnamed.StatusCallback;
import unnamed.StatusReporter;
import unnamed.UpdateInstaller;

/**
 * Servicio que se encarga de la descarga del apk (download manager).
 */

public class UpdateService extends Service {

    /**
     * Assigned on the worker thread in onStartCommand; logMessage and runDownload dereference it,
     * so they depend on that assignment having run.
     */
    public UpdateInstaller updateHelper;
    public DownloadManager downloadManager;
    /**
     * Preference key holding the DownloadManager id of the running download; a stored 0 means no
     * download is in progress.
     */
    public String downloadIdKey;

    // Entry points for callbacks outside this class.
    public static void startDownload(UpdateService service, String apk, String alternate_apk, int revision) {
        // These static entry points let code outside this class start a download or report a
        // failure on a given service instance, since runDownload and broadcastFailure are private.
        service.runDownload(apk, alternate_apk, revision);
    }

    public static void sendFailure(UpdateService service, String action, int reason, String exception) {
        service.broadcastFailure(action, reason, exception);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start requests.
        return null;
    }

    private void showForegroundNotification() {
        // On Android O and later a started service must enter the foreground soon after it starts,
        // so this runs from both onCreate and onStartCommand; earlier versions post nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Notification notification = new Notification.Builder(UpdateService.this,
                        AndroidUtilities.getNotificationChannelForUpdateManager().getId())
                        .setSmallIcon(R.drawable.ic_stat_updatemanager_update)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.UpdateManagerNotificationFindUpdate)).build();

                startForeground(101, notification);
            } catch (Exception e) {
                e.printStackTrace();
                Logs.logException(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.info("UpdateManager", "service oncreate");
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        Logs.error("UpdateManager", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        // The network and disk work runs off the main thread, so onStartCommand returns right away
        // while the check continues.
        Threads.run(() -> {
            updateHelper = UpdateInstaller.getInstance();
            // Without a configured JSON URL there is nothing to check, so the service stops.
            if (updateHelper.getConfiguration() == null || updateHelper.getConfiguration().jsonUrl == null) {
                stopSelf();
                return;
            }
            downloadIdKey = updateHelper.getDownloadIdKey();
            Version update = null;
            int versionCode = Application.getVersionCode();
            Boolean hasUpdateInfo = false;
            if (Connection.isConnected()) {
                Logs.info("UpdateManager", "getUpdateJsonOnline");
                update = Version.getUpdateJsonOnline();
            } else {
                update = Version.getUpdateJsonOffline(true);
                Logs.warn("UpdateManager", "getUpdateJsonOffline");
            }
            // An update counts only when the JSON parsed and has a non-empty popup title.
            hasUpdateInfo = update != null && !TextUtils.isEmpty(update.popupTitle);


            // A valid APK is already on disk, so completion is broadcast again instead of
            // downloading it a second time.
            if (hasUpdateInfo && updateHelper.hasValidDownload()) {
                Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionDownloadCompleted()));
                logMessage("hasUpdateInfo && valid downloaded");
                stopSelf();
            } else if (hasUpdateInfo && !updateHelper.hasValidDownload()) {
                logMessage("Comprobamos si tenemos que descargar");
                long downloadId = ExpirablePreferences.read(downloadIdKey, 0L);
                logMessage("DownloadManager id " + downloadId);
                // A nonzero stored id means a download is already running, because runDownload
                // writes the id and resets it to 0 only when it finishes. In that case this start
                // stops without enqueueing a second download.
                if (downloadId == 0) {
                    logMessage("Versión disponible " + update.version + ", versión instalada " + versionCode);
                    if (update.version > versionCode && Connection.isConnected()) {
                        logMessage("Lanzamos la descarga " + update.apkUrl + ". Intentos: " + updateHelper.getRetryCount());
                        // runDownload increments the counter on every attempt; once it passes 7 (8
                        // or more attempts), the counter is reset and a many-retries failure is
                        // reported instead of downloading again.
                        if (updateHelper.getRetryCount() > 7) {
                            updateHelper.reset();
                            postStatus(update.version, update.alternate_apk, "downloadStatus", DownloadError.ERROR_MANY_RETRIES.getReason(), "STATUS_FAILED: ERROR_MANY_RETRIES");
                        } else {
                            runDownload(update.apkUrl, update.alternate_apk, update.version);
                        }
                    } else {
                        // Reached when the remote version is not newer or the device is offline.
                        // The uninstall broadcast is sent only when the listed package is actually
                        // installed; otherwise the installer state is reset.
                        Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionNoUpdate()));
                        if (!TextUtils.isEmpty(update.packageToUninstall) && com.android.utilities.System.isPackageInstalled(update.packageToUninstall)) {
                            Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionUninstallPackage()));
                        } else {
                            updateHelper.reset();
                        }
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                logMessage("Nada que hacer");
                stopSelf();
            }
        });
        // The system will not recreate this service after killing it; restarts come from outside,
        // such as the alarm set in onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logs.verbose("UpdateManager", "onTaskRemoved");
        try {
            // Clears the stored id so the restarted service is not blocked by the in-progress
            // check in onStartCommand.
            ExpirablePreferences.write(downloadIdKey, 0L);
            Intent restartServiceIntent = new Intent(getBaseContext(), UpdateService.class);
            restartServiceIntent.setPackage(getPackageName());
            int reqCode = 1;
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getBaseContext(), reqCode, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
            // Schedules a one-shot restart of this service 5,000 ms later on the elapsed-realtime
            // clock, waking the device if needed.
            alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartServicePendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    private void logMessage(String message) {
        updateHelper.log("UpdateManager: " + message);
    }

    private void postStatus(int revision, String alternate_apk, final String alternateType, int reason, String message) {
        // Hands the alternate APK URL to StatusReporter together with a callback that carries this
        // service, the revision, the status type, the reason and the message.
        new StatusReporter().report(alternate_apk, new StatusCallback(this, revision, alternateType, reason, message));
    }

    public File getDownloadDirectory() {
        return getApplicationContext().getExternalCacheDir();
    }

    private void runDownload(String apk, String alternate_apk, int revision) {
        try {
            logMessage("start download manager. Retry: " +  updateHelper.getRetryCount());
            // The counter is incremented before the request is built, so every attempt counts
            // toward the retry limit even if it fails early.
            updateHelper.incrementRetryCount();
            String idKey = updateHelper.getDownloadIdKey();
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apk));
            request.setTitle("Update download");
            request.addRequestHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.allowScanningByMediaScanner();
            String downloadAbsolutePath = "";
            File dest;
            // For example, revision 42 gives "updaterev_42.apk" in the app's external cache
            // directory.
            dest = new File(getDownloadDirectory(), "updaterev_" + revision + ".apk");
            downloadAbsolutePath = dest.getAbsolutePath();
            logMessage("DownloadManager downloadAbsolutePath " + Uri.fromFile(dest).toString());
            // Removes any file left at that path from an earlier attempt, so the download writes a
            // fresh file.
            dest.delete();

            request.setDestinationUri(Uri.fromFile(dest));

            long downloadId = downloadManager.enqueue(request);
            logMessage("DownloadManager downloadId " + downloadId);
            // Persisting the id marks the download as in progress for the check in onStartCommand.
            ExpirablePreferences.write(idKey, downloadId);
            Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionDownloadStarted()));
            Boolean polling = true;
            // Blocks the worker thread until the download reaches a final state; paused and
            // pending states simply poll again.
            while (polling) {
                Cursor c = null;
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    c = downloadManager.query(query);
                    c.moveToFirst();
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            logMessage("DOWNLOAD FAILED. Id: " + downloadId + ". Reason: " + DownloadError.getReasonString(reason) + " (" + reason + ")");
                            // When an alternate URL exists, the failure goes through
                            // StatusReporter; otherwise it is broadcast directly with
                            // DownloadManager's reason code.
                            if (!TextUtils.isEmpty(alternate_apk)) {
                                postStatus(revision, alternate_apk, "downloadStatus", reason, "STATUS_FAILED: " + DownloadError.getReasonString(reason));
                            } else {
                                broadcastFailure("downloadStatus", reason, "STATUS_FAILED: " + DownloadError.getReasonString(reason));
                            }
                            polling = false;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            logMessage("DOWNLOADING. Id: " + downloadId);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            logMessage("DOWNLOAD SUCCESSFUL. Id: " + downloadId);
                            // Saves the APK path under the installer's key, so it can still be
                            // found after this service stops.
                            ExpirablePreferences.write(updateHelper.getApkPathKey(), downloadAbsolutePath);
                            Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionDownloadCompleted()));
                            polling = false;
                            stopSelf();
                            break;
                    }
                    c.close();
                    Thread.sleep(1500);// check 1.5 seconds
                } catch (Exception ex) {
                    if (c != null) c.close();
                    // Matches the cursor error raised when the query returns no row for this id,
                    // for example after the download was removed. In that case the service stops
                    // without reporting a failure.
                    if (ex.getMessage() != null && ex.getMessage().contains("Index 0 requested")) {
                        stopSelf();
                    } else {
                        if (!TextUtils.isEmpty(alternate_apk)) {
                            postStatus(revision, alternate_apk, "downloadException", DownloadError.ERROR_EXCEPTION.getReason(), "Exception: " + ex.getMessage());
                        } else {
                            broadcastFailure("downloadException", DownloadError.ERROR_EXCEPTION.getReason(), "Exception: " + ex.getMessage());
                        }
                    }
                    ex.printStackTrace();
                    logMessage("Error 1");
                    polling = false;
                }
            }
            // Resets the stored id after polling ends, so the next onStartCommand can enqueue a
            // new download.
            ExpirablePreferences.write(idKey, 0L);
        } catch (Exception ex) {
            // Errors while setting up the request are reported the same way as polling exceptions:
            // through StatusReporter when an alternate URL exists, otherwise as a failure
            // broadcast.
            if (!TextUtils.isEmpty(alternate_apk)) {
                postStatus(revision, alternate_apk, "downloadException", DownloadError.ERROR_EXCEPTION.getReason(), "Exception: " + ex.getMessage());
            } else {
                broadcastFailure("downloadException", DownloadError.ERROR_EXCEPTION.getReason(), "Exception: " + ex.getMessage());
            }
        }
    }

    private void broadcastFailure(final String action, int reason, final String exception) {
        Intent intent = new Intent(CacheKeys.actionDownloadFailed());
        // StatusReceiver reads the reason code from the "reason" extra and passes it to the
        // listener's onDownloadFailed.
        intent.putExtra("reason", reason);
        Intents.sendImplicitBroadcast(intent);
        stopSelf();
    }
}
