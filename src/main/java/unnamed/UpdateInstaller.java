/*
 * Keeps one process-wide update manager built from an UpdateManagerConfiguration, which is also
 * stored as JSON so a new process can rebuild it. check schedules a repeating alarm to
 * AlarmReceiver and starts UpdateService in the foreground. When the activity is an
 * UpdateScreenListener, a Listener is installed that routes download events to that screen. The
 * apk path, download id and retry count are kept in ExpirablePreferences, and reset clears all of
 * them together.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Application;
import com.android.utilities.DiskCache;
import com.android.utilities.ExpirablePreferences;
import com.android.utilities.Logs;
import com.google.gson.Gson;

import java.io.File;

import mx.midavel.configurations.UpdateManagerConfiguration;
import mx.midavel.receivers.AlarmReceiver;
import mx.midavel.service.UpdateService;

/**
 * Update manager: programa la comprobación periódica, lanza UpdateService y guarda el estado de la descarga del apk.
 */
public class UpdateInstaller {

    private static final String CONFIGURATION_KEY = "update_manager_configuration";
    private static final String RETRY_KEY = "update_manager_retries";
    /**
     * Shared instance: create replaces it, and getInstance builds it lazily from the stored JSON.
     */
    private static UpdateInstaller instance;

    private final UpdateManagerConfiguration configuration;
    /**
     * Null until checkForUpdates receives a screen, and null again after release, so callers of
     * getListener must handle null.
     */
    private Listener listener;

    /**
     * Eventos de StatusReceiver para la pantalla registrada con check(activity).
     */
    public interface Listener {
        void onDownloadCompleted(String apkPath);

        void onDownloadStarted();

        void onNoUpdate();

        void onDownloadFailed(int reason);

        void onUninstallPackage(String packageName);
    }

    private UpdateInstaller(UpdateManagerConfiguration configuration) {
        this.configuration = configuration;
    }

    // The configuration is kept so that the alarm and boot receivers find it in a new process.
    public static UpdateInstaller create(UpdateManagerConfiguration configuration) {
        ExpirablePreferences.write(CONFIGURATION_KEY, new Gson().toJson(configuration));
        instance = new UpdateInstaller(configuration);
        return instance;
    }

    public static UpdateInstaller getInstance() {
        if (instance == null) {
            // With no saved JSON the read returns an empty string, and Gson gives null for empty
            // input, so configuration may be null; scheduleUpdateCheck then does nothing.
            instance = new UpdateInstaller(new Gson().fromJson(ExpirablePreferences.read(CONFIGURATION_KEY, ""), UpdateManagerConfiguration.class));
        }
        return instance;
    }

    public UpdateManagerConfiguration getConfiguration() {
        return configuration;
    }

    public Listener getListener() {
        return listener;
    }

    public void check(Activity activity) {
        scheduleUpdateCheck();
        // Scheduling happens first and for any activity. An activity that is not an
        // UpdateScreenListener still starts the service but leaves any earlier listener in place.
        checkForUpdates(activity instanceof UpdateScreenListener ? (UpdateScreenListener) activity : null);
    }

    public void checkForUpdates(UpdateScreenListener screen) {
        if (screen != null) {
            // The anonymous listener captures screen, which keeps that screen reachable until
            // release clears the field.
            listener = new Listener() {
                @Override
                public void onDownloadCompleted(String apkPath) {
                    // The update screen marks itself as shown for a day.
                    if (DiskCache.get().getAsBoolean(CacheKeys.updateCacheKey(), true)) {
                        AppIntents.showUpdateDialog();
                    }
                }

                @Override
                public void onDownloadStarted() {
                    log("download started");
                }

                @Override
                public void onNoUpdate() {
                    log("no update");
                }

                @Override
                public void onDownloadFailed(int reason) {
                    screen.showManualInstallHelp(reason);
                }

                @Override
                public void onUninstallPackage(String packageName) {
                    screen.showUninstallDialog(packageName);
                }
            };
        }
        Context context = AndroidUtilities.context;
        // On API 26 and higher the started service must call startForeground soon after starting;
        // on older versions ContextCompat falls back to startService.
        ContextCompat.startForegroundService(context, new Intent(context, UpdateService.class));
    }

    public void scheduleUpdateCheck() {
        if (configuration == null) {
            return;
        }
        Context context = AndroidUtilities.context;
        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent, so setRepeating
        // replaces the existing alarm instead of adding a second one. FLAG_IMMUTABLE is added from
        // API 23. The first fire comes triggerAtMillis after now on the elapsed-realtime clock
        // (60000 fires a minute from now) and then every repeatFrequency ms, waking the device.
        PendingIntent alarm = PendingIntent.getBroadcast(context, configuration.servicePendingIntentRequestCode, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + configuration.triggerAtMillis, configuration.repeatFrequency, alarm);
    }

    /**
     * Drops the captured screen so it can be freed; later events find getListener returning null.
     */
    public void release() {
        listener = null;
    }

    public String getJsonCacheKey() {
        return "update_manager_json";
    }

    public String getDialogCacheKey() {
        return "update_manager_dialog";
    }

    public String getDownloadIdKey() {
        return "update_manager_download_id";
    }

    public String getApkPathKey() {
        return "update_manager_apk_path";
    }

    public String getApkPath() {
        // An empty string means no apk path is recorded, and isApkDownloaded tests for it before
        // checking the file.
        return ExpirablePreferences.read(getApkPathKey(), "");
    }

    public File getApkFile() {
        return new File(getApkPath());
    }

    public boolean isApkDownloaded() {
        return !TextUtils.isEmpty(getApkPath()) && getApkFile().exists();
    }

    // A download is valid while its apk is newer than the installed app.
    public boolean hasValidDownload() {
        try {
            // Any exception while reading the apk counts as no valid download; a null result fails
            // the same way. For example, an apk versionCode of 12 against an installed 11 is
            // valid, while 11 against 11 is not.
            return isApkDownloaded() && ApkParser.getPackageInfo(getApkPath()).versionCode > Application.getVersionCode();
        } catch (Exception e) {
            return false;
        }
    }

    public int getRetryCount() {
        // The count is stored as a long, unboxed and then narrowed to int; the 0L default means no
        // retries yet.
        return (int) (long) ExpirablePreferences.read(RETRY_KEY, 0L);
    }

    public void incrementRetryCount() {
        // Written back as a long to match the type getRetryCount reads.
        ExpirablePreferences.write(RETRY_KEY, getRetryCount() + 1L);
    }

    public void reset() {
        // The file is deleted before the path key is cleared, because getApkFile derives the file
        // from that key. The result of delete is ignored, so a missing file is not an error.
        getApkFile().delete();
        ExpirablePreferences.write(RETRY_KEY, 0L);
        // A download id of 0 and an empty path together mean that no download is in progress.
        ExpirablePreferences.write(getDownloadIdKey(), 0L);
        ExpirablePreferences.write(getApkPathKey(), "");
    }

    public void log(String message) {
        Logs.info("UpdateManager", message);
    }
}
