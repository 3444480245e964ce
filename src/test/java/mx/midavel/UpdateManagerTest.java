/*
 * Tests the app updater end to end under Robolectric. UpdateInstaller checks for a newer version,
 * and UpdateService downloads it through DownloadManager. Receivers and activities then notify,
 * install, clean up or offer a manual install. setUp builds a fresh installer, clears cached json
 * and dialog state, and uses up the first DownloadManager id. The service records its download id
 * in ExpirablePreferences: download acts as the device by waiting for that id and setting the
 * request's final status, and settled waits until the service writes the id back to 0. Screen
 * callbacks collected in heard let tests wait on results raised off the test thread.
 */
package mx.midavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.android.utilities.DiskCache;
import com.android.utilities.ExpirablePreferences;
import com.android.utilities.Intents;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import mx.midavel.activities.*;
import mx.midavel.configurations.UpdateManagerConfiguration;
import mx.midavel.model.Version;
import mx.midavel.receivers.StatusReceiver;
import mx.midavel.service.UpdateService;
import mx.obbevo.activities.MainActivity;
import testing.TestHost;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    static final String APK = "https://pv.streamhost.example/update/update.apk";
    Application app;
    UpdateInstaller um;
    ShadowDownloadManager dm;
    /**
     * Receives Integer reasons from showManualInstallHelp and package names from
     * showUninstallDialog. These are the only two callbacks that record anything.
     */
    final List<Object> heard = new ArrayList<>();
    final UpdateScreenListener screen = new UpdateScreenListener() {
        public void showManualInstallHelp(int reason) { heard.add(reason); }
        public void onDialogShown() {}
        public void onDialogHidden() {}
        public void onMessageAccepted(String t) {}
        public void onMessageRejected(String t) {}
        public void showUninstallDialog(String packageName) { heard.add(packageName); }
    };

    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new installer, pointed at the app's own version json URL.
        um = UpdateInstaller.create(config(UrlProvider.getJsonUrl()));
        // A device's DownloadManager never gives id 0, which the service reads as "no download".
        app.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse(APK)));
        // Because setUp's request takes the first id, the first download the service starts in a
        // test is id 1, the next 2, and so on. The download calls below rely on this numbering.
        dm = shadowOf(app.getSystemService(DownloadManager.class));
        // Static caches outlive Robolectric's per-test application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Removes the cached version json, the dialog state and the update key, so every test
        // starts with nothing cached.
        for (String key : new String[]{um.getJsonCacheKey(), um.getDialogCacheKey(), CacheKeys.updateCacheKey()})
            DiskCache.get().remove(key);
    }

    static UpdateManagerConfiguration config(String jsonUrl) {
        UpdateManagerConfiguration c = new UpdateManagerConfiguration();
        c.jsonUrl = jsonUrl;
        return c;
    }

    File standInApk() throws Exception {
        // Copies update.apk from under the stubs.root directory to updaterev_101.apk in the
        // external cache dir, the path the installer is expected to report. Files.copy throws if
        // that file already exists.
        File apk = new File(app.getExternalCacheDir(), "updaterev_101.apk");
        Files.copy(new File(System.getProperty("stubs.root"), "pv.streamhost.example/update/update.apk").toPath(), apk.toPath());
        return apk;
    }

    long updateChecks() {
        // Robolectric keeps every service started during the test, so this count is cumulative.
        return shadowOf(app).getAllStartedServices().stream().filter(i -> UpdateService.class.getName().equals(i.getComponent().getClassName())).count();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static Class<?> cls(Intent i) throws Exception {
        return Class.forName(i.getComponent().getClassName());
    }

    Intent awaited() {
        // The activity is started from background work, so this waits for it to be queued before
        // taking it.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runService() {
        // Calls onStartCommand directly with flags 0 and start id 1, rather than starting the
        // service through the context.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
    }

    /** As the device: ends the download once the service has stored its id. */
    Uri download(long id, int status) {
        // Waits until the service has stored this id, so the status is set on the request it is
        // tracking. The returned URI shows which URL was requested.
        TestHost.waitFor(() -> ExpirablePreferences.read(um.getDownloadIdKey(), 0L) == id);
        shadowOf(dm.getRequest(id)).setStatus(status);
        return shadowOf(dm.getRequest(id)).getUri();
    }

    void settled() {
        // The default of 1 keeps a missing key from passing; only an explicit 0 written by the
        // service counts as done.
        TestHost.waitFor(() -> ExpirablePreferences.read(um.getDownloadIdKey(), 1L) == 0L);
    }

    @Test
    public void mainActivitySchedulesAndChecksOncePerEightHours() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The first check is due one hour out, within a 2 s tolerance, and repeats every 8 hours,
        // which is 28,800,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 3600_000, alarm.triggerAtTime, 2000);
        assertEquals(8 * 3600_000, alarm.interval);
        assertEquals(1, updateChecks());
        // An uninstall request shows a dialog, and confirming it starts an activity on the
        // package: URI for old.app.
        UpdateInstaller.getInstance().getListener().onUninstallPackage("old.app");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("package:old.app", next().getData().toString());

        // A second home start adds no check, since the total stays 1. Firing the alarm's
        // PendingIntent then runs the second check.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, updateChecks());
        alarm.operation.send();
        TestHost.waitFor(() -> updateChecks() == 2);
        // Boot completion schedules the alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void newerVersionIsDownloadedThenFoundValid() throws Exception {
        // A stored id of 9 names no request the download manager knows, and the service stops
        // itself on it.
        ExpirablePreferences.write(um.getDownloadIdKey(), 9L);
        UpdateService stale = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        TestHost.waitFor(() -> shadowOf(stale).isStoppedBySelf());
        // Clearing the id lets the next run start a fresh download. That download gets id 1 and
        // succeeds with the APK URL.
        ExpirablePreferences.write(um.getDownloadIdKey(), 0L);
        um.checkForUpdates(screen);
        runService();
        assertEquals(APK, download(1, DownloadManager.STATUS_SUCCESSFUL).toString());
        settled();
        assertEquals(standInApk().getPath(), um.getApkPath());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> CacheKeys.actionDownloadStarted().equals(i.getAction())));
        assertEquals(UpdateManagerActivity.class, cls(next()));

        // With the APK already downloaded, a second run goes straight to the update screen. The
        // request count stays 2: setUp's request plus the single download.
        runService();
        assertEquals(UpdateManagerActivity.class, cls(awaited()));
        assertEquals(2, dm.getRequestCount());
    }

    @Test
    public void failedDownloadReportsItsReasonTakesTheAlternateAndResetsPastSevenRetries() {
        um.checkForUpdates(screen);
        runService();
        // The failed download reaches the screen with reason 0 before the stored id is cleared.
        download(1, DownloadManager.STATUS_FAILED);
        TestHost.waitFor(() -> heard.contains(0));
        settled();

        while (um.getRetryCount() <= 7) um.incrementRetryCount();
        runService();
        TestHost.waitFor(() -> heard.contains(DownloadError.ERROR_MANY_RETRIES.getReason()));
        assertEquals(0, um.getRetryCount());

        // With the alternate json, a failed download with id 2 is followed by a request for the
        // APK URL with mirror=2, which gets id 3 and succeeds.
        um = UpdateInstaller.create(config("https://pv.streamhost.example/update/alternate.json"));
        runService();
        download(2, DownloadManager.STATUS_FAILED);
        assertEquals(APK + "?mirror=2", download(3, DownloadManager.STATUS_SUCCESSFUL).toString());
        settled();
        assertTrue(um.getApkPath().endsWith("updaterev_101.apk"));
    }

    @Test
    public void offlineCachedJsonWithoutNewerVersionAsksToUninstall() {
        um.checkForUpdates(screen);
        // Here the cached json is at version 100 and names old.app, old.app is installed, and
        // there is no active network. The service then asks to uninstall old.app and broadcasts
        // no-update.
        DiskCache.get().put(um.getJsonCacheKey(), "{\"version\":100,\"popup_title\":\"t\",\"package_to_uninstall\":\"old.app\"}", 0);
        shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = "old.app"; }});
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runService();
        TestHost.waitFor(() -> heard.contains("old.app"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> CacheKeys.actionNoUpdate().equals(i.getAction())));
    }

    @Test
    public void withoutCallbacksCompletedNotifiesOncePer15DaysAndPackageAddedFinishes() throws Exception {
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // With no screen listener, a completed-download broadcast posts one notification and opens
        // the update screen. A second broadcast right after opens nothing.
        Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionDownloadCompleted()));
        TestHost.waitFor(() -> nm.size() == 1);
        assertEquals(UpdateManagerActivity.class, cls(next()));
        Intents.sendImplicitBroadcast(new Intent(CacheKeys.actionDownloadCompleted()));
        idle();
        assertNull(next());

        File apk = standInApk();
        ExpirablePreferences.write(um.getApkPathKey(), apk.getPath());
        // StatusReceiver handles its own package being added. It clears the notification, starts
        // MainActivity, deletes the stored APK and empties the path.
        new StatusReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(0, nm.size());
        assertEquals(MainActivity.class, cls(next()));
        assertFalse(apk.exists());
        assertEquals("", um.getApkPath());
    }

    @Test
    public void versionJsonIsCachedAndFetchedWhenMissing() {
        // With nothing cached, reading with false returns null, while true fetches, caches and
        // returns version 101. The next false read is served from that cache.
        assertNull(Version.getUpdateJsonOffline(false));
        assertEquals(101, Version.getUpdateJsonOffline(true).version);
        assertEquals(APK, Version.getUpdateJsonOffline(false).apkUrl);
        Version.deleteJsonOffline();
        assertNull(Version.getUpdateJsonOffline(false));
    }

    @Test
    public void updateScreenShowsTheCachedVersionOfflineToo() throws Exception {
        // Fetches and caches the json online, so the screen can show it after the network is
        // turned off.
        Version.getUpdateJsonOnline();
        ExpirablePreferences.write(um.getApkPathKey(), new File(app.getExternalCacheDir(), "updaterev_101.apk").getPath());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UpdateManagerActivity a = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        assertEquals("Nueva versión disponible", ((TextView) a.findViewById(R.id.updateTitle)).getText().toString());
        assertEquals("Instalar", a.installButton.getText().toString());
        assertEquals("Más tarde", shadowOf(a).getOptionsMenu().findItem(R.id.close).getTitle().toString());
        // Install hands the downloaded APK to the installer as a content URI from the app's update
        // provider.
        a.installButton.performClick();
        assertEquals("content://mx.obbevo.updateprovider/update_apk/updaterev_101.apk", next().getDataString());

        assertEquals("Descarga manual", a.helpButton.getText().toString());
        // With the default label, help downloads update_manual.apk in the background. Once the
        // label is set, help opens the APK URL instead.
        a.helpButton.performClick();
        assertTrue(awaited().getData().getPath().endsWith("/update_manual.apk"));
        a.updateInfo.helpButtonLabel = "Ayuda";
        a.helpButton.performClick();
        assertEquals(APK, next().getDataString());
        // Closing from the menu finishes the screen without starting anything.
        shadowOf(a).clickMenuItem(R.id.close);
        assertTrue(a.isFinishing());
        assertNull(next());

        // A mandatory update hides help. Back then starts the exit activity with
        // FLAG_ACTIVITY_CLEAR_TASK instead of just closing.
        DiskCache.get().put(um.getJsonCacheKey(), "{\"mandatory_update\":1}", 0);
        a = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        assertEquals(View.GONE, a.helpButton.getVisibility());
        a.onBackPressed();
        Intent exit = next();
        assertEquals(UpdateManagerExitApplicationActivity.class, cls(exit));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void manualInstallDownloadsOrOffersTheApkUrl() {
        // The cached json points at an APK that cannot be downloaded. Install therefore ends in a
        // failure dialog on top of the screen's own, two dialogs in all.
        DiskCache.get().put(um.getJsonCacheKey(), "{\"apk\":\"https://pv.streamhost.example/update/missing.apk\"}", 0);
        UpdateManagerManualInstallActivity a = Robolectric.buildActivity(UpdateManagerManualInstallActivity.class).setup().get();
        a.findViewById(R.id.storageSettings).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, next().getAction());
        a.findViewById(R.id.installButton).performClick();
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // Positive opens the failing APK URL in another app.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://pv.streamhost.example/update/missing.apk", next().getDataString());
        // With the cached json removed, negative copies the APK URL from freshly fetched version
        // data rather than the failing one.
        Version.deleteJsonOffline();
        failure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        TestHost.waitFor(clipboard::hasPrimaryClip);
        assertEquals(APK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second install click downloads update_manual.apk. A new screen then labels the button
        // "Instalar" and installs that file.
        a.findViewById(R.id.installButton).performClick();
        assertTrue(awaited().getData().getPath().endsWith("/update_manual.apk"));
        a = Robolectric.buildActivity(UpdateManagerManualInstallActivity.class).setup().get();
        TextView install = a.findViewById(R.id.installButton);
        assertEquals("Instalar", install.getText().toString());
        install.performClick();
        assertTrue(next().getData().getPath().endsWith("/update_manual.apk"));
    }
}
