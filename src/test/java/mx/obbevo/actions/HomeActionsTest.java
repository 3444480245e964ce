/*
 * Drives MainActivity's menu, pushes, dialogs and update scheduling, and the screens its actions
 * open, under Robolectric. AccountStatus and PremiumUser hold static flags that tests flip to
 * change what the home screen offers, and reset restores them after every test. Helpers rebuild
 * the options menu, select items, find a shown AlertDialog by title and follow started intents
 * into their activities. Robolectric's started-activity queue and dialog list are cleared by hand
 * where a test must ignore what startup left behind.
 */
package mx.obbevo.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mx.obbevo.R.id.*;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.utilities.Net;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

import mx.obbevo.R;
import mx.obbevo.activities.*;
import mx.obbevo.core.YpActivity;
import mx.obbevo.service.NotificationService;
import mx.midavel.service.UpdateService;
import testing.TestHost;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    Application app;

    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void reset() {
        AccountStatus.loggedIn = true;
        AccountStatus.blocked = false;
        AccountStatus.youPassEnabled = true;
        PremiumUser.setPremiumForTesting(false);
    }

    static ActivityController<MainActivity> home(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent names the expected screen, then builds that screen from the same
        // intent so its extras reach it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    boolean startedService(Class<?> service) {
        boolean found = false;
        // Drains the whole queue, so a later call only sees services started after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            found |= i.getComponent().getClassName().equals(service.getName());
        return found;
    }

    static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                found = found == null ? (AlertDialog) d : null;
        return found;
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work the button posted finish before the caller checks.
        idle();
    }

    static void visible(MainActivity a, boolean shown, int... ids) {
        // Invalidating and idling reruns menu preparation with the current account flags before
        // visibility is read.
        a.supportInvalidateOptionsMenu();
        idle();
        for (int id : ids)
            assertEquals(shown, a.toolbar.getMenu().findItem(id).isVisible());
    }

    static void click(MainActivity a, int id) {
        // Calls the selection handler directly instead of clicking a menu view.
        a.onOptionsItemSelected(a.toolbar.getMenu().findItem(id));
        idle();
    }

    @Test
    public void menuFollowsAccount() throws Exception {
        MainActivity a = home(new Intent()).get();
        visible(a, true, action_youpass, action_coins_master, action_downloads, social_menu, action_help, action_settings);
        // The filter item stays hidden until movies have loaded.
        visible(a, false, action_filter, crossapp_advertising);
        a.onMoviesLoaded(new ArrayList<>(List.of(AccountStatus.fetchMovie("101", "es"))));
        visible(a, true, action_filter);
        // Disabling YouPass hides its two items but keeps downloads. Premium hides the same two,
        // and logging out hides all six.
        AccountStatus.youPassEnabled = false;
        visible(a, false, action_youpass, action_coins_master);
        visible(a, true, action_downloads);
        AccountStatus.youPassEnabled = true;
        PremiumUser.setPremiumForTesting(true);
        visible(a, false, action_youpass, action_coins_master);
        AccountStatus.loggedIn = false;
        PremiumUser.setPremiumForTesting(false);
        visible(a, false, action_youpass, action_coins_master, action_downloads, social_menu, action_help, action_settings);
    }

    @Test
    public void menuActionsOpenTheirScreens() {
        MainActivity a = home(new Intent()).get();
        // Startup may already have started activities. Clearing them makes started return what
        // each click opens.
        shadowOf(app).clearNextStartedActivities();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pv_facebook_url", "http://fb.example/p").commit();
        click(a, action_facebook);
        assertEquals("http://fb.example/p", started().getDataString());

        click(a, action_help);
        WebViewActivity web = open(WebViewActivity.class, started());
        WebView view = web.findViewById(webview);
        // Help loads the routed help URL, and the loader is hidden once the page finishes.
        assertEquals(Net.route("http://help.example/"), shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://help.example/");
        assertEquals(View.GONE, web.findViewById(loader).getVisibility());

        click(a, action_settings);
        PreferenceActivity settings = open(SettingsActivity.class, started());
        for (String key : new String[]{"download_manager_enable_notifications", "download_manager_enable_mobile_network", "download_directory", "settings_download_manager"})
            assertNotNull(key, settings.findPreference(key));

        click(a, action_downloads);
        assertEquals(DownloadManagerActivity.class.getName(), started().getComponent().getClassName());

        // A history row with activityType addfav appears in the profile as "añadida a favoritos".
        MovieDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO movies (id, title, season, activityType) VALUES (?, ?, ?, ?)", new Object[]{"101", "El último viaje", "", "addfav"});
        click(a, action_profile);
        RecyclerView list = open(ProfileActivity.class, started()).findViewById(profile_history);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("añadida a favoritos", ((TextView) list.getChildAt(0).findViewById(activity_status_text)).getText().toString());

        click(a, action_youpass);
        TextView pass = open(YpActivity.class, started()).findViewById(youpass_status);
        assertEquals(app.getString(R.string.youpass_inactive), pass.getText().toString());

        click(a, action_contact);
        // Contact starts a chooser wrapping a mailto intent whose text ends with the debug info.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(SupportInfo.getDebugInfo()));

        // Clearing the cache shows a dialog and stops NotificationService at once. User data is
        // cleared only after up to 1.5 s of looper time has passed.
        click(a, action_clear_cache);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ActivityManager am = app.getSystemService(ActivityManager.class);
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void openMovieResolvesAndPlays() throws Exception {
        MainActivity a = home(new Intent()).get();
        shadowOf(app).clearNextStartedActivities();
        a.openMovie(AccountStatus.fetchMovie("101", "es"));
        // Resolving the movie runs in the background, so the test waits for the player intent.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW + " https://pv.streamhost.example/media/m101.mp4 video/mp4", play.getAction() + " " + play.getDataString() + " " + play.getType());
    }

    @Test
    public void crossAppAdsListOrSayNone() {
        ListView list = Robolectric.buildActivity(CrossAppAdvertisingActivity.class).setup().get().findViewById(crossapp_list);
        TestHost.waitFor(() -> list.getAdapter() != null);
        // The served list has two entries, the first titled "Radio en vivo".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Radio en vivo", list.getAdapter().getItem(0).toString());

        String route = System.getProperty("utilities.route");
        // Pointing utilities.route at port 1 on localhost makes the load fail, so the empty
        // message shows. The property is restored in finally for later tests.
        System.setProperty("utilities.route", "http://127.0.0.1:1");
        try {
            TextView empty = Robolectric.buildActivity(CrossAppAdvertisingActivity.class).setup().get().findViewById(crossapp_empty);
            TestHost.waitFor(() -> empty.getText().toString().equals(app.getString(R.string.crossapp_none)));
        } finally {
            System.setProperty("utilities.route", route);
        }
    }

    @Test
    public void pushesAreHandled() {
        Intent push = new Intent().putExtra("push_action", "url").putExtra("push_extra_data", "http://promo.example/").putExtra("ads", "1");
        ActivityController<MainActivity> c = home(push);
        MainActivity a = c.get();
        // A url push opens its link at once. The news fragment and push ad controller are deferred
        // until the activity resumes again, which also enables return ads.
        assertEquals("http://promo.example/", started().getDataString());
        assertNull(a.newsFragment);
        assertNull(a.pushAdController);
        assertFalse(StartAppSDK.isReturnAdsEnabled());
        c.pause().resume();
        assertNotNull(a.pushAdController);
        assertTrue(StartAppSDK.isReturnAdsEnabled());
        assertNotNull(a.newsFragment);

        // After a new intent, the first resume leaves the controller unset, and only the second
        // resume builds it.
        a.pushAdController = null;
        c.newIntent(new Intent(push));
        c.pause().resume();
        assertNull(a.pushAdController);
        c.pause().resume();
        assertNotNull(a.pushAdController);

        shadowOf(app).clearNextStartedActivities();
        // go_section "1" opens the download manager.
        c.newIntent(new Intent().putExtra("go_section", "1"));
        assertEquals(DownloadManagerActivity.class.getName(), started().getComponent().getClassName());

        // A home push builds both the news fragment and the ad controller during startup.
        MainActivity h = home(new Intent().putExtra("push_action", "home").putExtra("ads", "1")).get();
        assertNotNull(h.newsFragment);
        assertNotNull(h.pushAdController);

        // Earlier service starts are cleared, so only showNotification's start counts. The call
        // also sets the push icon.
        shadowOf(app).clearStartedServices();
        h.showNotification("hola");
        assertEquals(R.drawable.ic_stat_pv_png, PushManager.getConfig().icon);
        assertTrue(startedService(NotificationService.class));
    }

    @Test
    public void oldAppIsOfferedForUninstallOnce() {
        // With pv.player.free installed, home skips its ad controller and shows the warning
        // dialog. Accepting it asks to uninstall that package.
        PackageInfo old = new PackageInfo();
        old.packageName = "pv.player.free";
        shadowOf(app.getPackageManager()).installPackage(old);
        MainActivity a = home(new Intent()).get();
        assertNull(a.homeAdController);
        shadowOf(app).clearNextStartedActivities();
        ok(dialog("¡Leer con mucha atención!"));
        Intent uninstall = started();
        assertEquals(Intent.ACTION_DELETE + " package:pv.player.free", uninstall.getAction() + " " + uninstall.getDataString());
    }

    @Test
    public void exitDialogAndBack() {
        MainActivity a = home(new Intent()).get();
        assertNotNull(a.homeAdController);
        shadowOf(app).clearNextStartedActivities();
        // Accepting the dlg_title dialog opens the social link and leaves home running; back then
        // finishes it.
        ok(dialog(app.getString(R.string.dlg_title)));
        assertEquals("http://social-facebook.example/", started().getDataString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // For a blocked account, accepting the dialog finishes home.
        AccountStatus.blocked = true;
        ShadowDialog.reset();
        MainActivity b = home(new Intent()).get();
        ok(dialog(app.getString(R.string.dlg_title)));
        assertTrue(b.isFinishing());

        // Resetting the dialog list lets the final check see only dialogs from the next starts.
        // Neither the premium start nor the offline start shows that dialog.
        ShadowDialog.reset();
        PremiumUser.setPremiumForTesting(true);
        home(new Intent());
        PremiumUser.setPremiumForTesting(false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home(new Intent());
        assertNull(dialog(app.getString(R.string.dlg_title)));
    }

    @Test
    public void popupsAndSharingMessageShow() throws Exception {
        MainActivity a = home(new Intent()).get();
        // Both popups arrive from background work, hence the wait.
        TestHost.waitFor(() -> dialog("Aviso") != null && dialog("Comparte la aplicación") != null);

        ShadowDialog.reset();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity.startSharingMessageRequest(a);
        // The pause gives the offline request time to fail before idling runs its callbacks, after
        // which no dialog may have appeared.
        Thread.sleep(300);
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void updateCheckRunsOncePerEightHours() {
        MainActivity a = home(new Intent()).get();
        // The first check is due in 3,600,000 ms (one hour) and repeats every 28,800,000 ms (eight
        // hours), matching the scheduled alarm.
        assertEquals(3600000, a.updateConfig.triggerAtMillis);
        assertEquals(28800000, a.updateConfig.repeatFrequency);
        assertEquals(UrlProvider.getJsonUrl(), a.updateConfig.jsonUrl);
        assertEquals(28800000, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().interval);
        assertTrue(startedService(UpdateService.class));
        // The second home start launches no update check. startedService already drained the first
        // start's queue, so only new starts count.
        home(new Intent());
        assertFalse(startedService(UpdateService.class));
    }
}
