/*
 * Runs the home screen: a toolbar, a side drawer of sections, and two stacked containers, one for
 * the news fragment on the home section and one for a categories fragment on any other section.
 * onCreate builds the views, detects launches from a push (through the push_action or go_section
 * extras), schedules the update check and paints the home only for normal launches. onResume
 * forwards lifecycle calls to the two ad controllers, replays push extras once, paints the home if
 * it is still missing, and on its first run shows the exit dialog and the home ad. The fields
 * sectionTitle, homePainted, fromPush, notificationHandled and needToPaintIntersPush are shared by
 * these callbacks, and the menu, back key and section switches all read them. Movie lists from the
 * categories fragment come back through onMoviesLoaded, which rebuilds the filter dialog whose
 * choices are then applied to that fragment.
 */
package mx.obbevo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.utilities.Application;
import com.android.utilities.Connection;
import com.android.utilities.Emails;
import com.android.utilities.ExpirablePreferences;
import com.android.utilities.Logs;
import com.android.utilities.Preferences;
import com.android.utilities.SimpleToast;
import com.android.utilities.Tracking;
import com.android.utilities.Views;
import com.google.gson.Gson;
import com.rulo.multicast.CastManager;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.obbevo.R;
import mx.obbevo.YpApp;
import mx.obbevo.core.BaseHomeActivity;
import mx.obbevo.core.YpActivity;
import mx.obbevo.fragments.LateralMenuFragment;
import mx.obbevo.service.NotificationService;
import mx.midavel.configurations.UpdateManagerConfiguration;

import unnamed.AdController;
import unnamed.AdManager;
import unnamed.AdsLoader;
import unnamed.AccountStatus;
import unnamed.AppIntents;
import unnamed.BackgroundTask;
import unnamed.CategoriesFragment;
import unnamed.UpdateScreenListener;
import unnamed.ColorUtils;
import unnamed.ConnectionChecker;
import unnamed.ContentListener;
import unnamed.Dialog;
import unnamed.DialogFactory;
import unnamed.HomeListener;
import unnamed.ServerSelectListener;
import unnamed.LanguageSelectListener;
import unnamed.Movie;
import unnamed.MovieActions;
import unnamed.MovieServer;
import unnamed.NewsFragment;
import unnamed.NotificationConfig;
import unnamed.PremiumUser;
import unnamed.PopupLoader;
import unnamed.PopupTask;
import unnamed.PushHandler;
import unnamed.PushManager;
import unnamed.ScrollListener;
import unnamed.SearchExpandListener;
import unnamed.SearchQueryListener;
import unnamed.SharingHandler;
import unnamed.SharingLoader;
import unnamed.SharingMessage;
import unnamed.SharingTask;
import unnamed.SupportInfo;
import unnamed.ThemeUtils;
import unnamed.UpdateInstaller;
import unnamed.UrlProvider;
import unnamed.YearSelectListener;
import unnamed.Analytics;

public class MainActivity extends BaseHomeActivity implements ContentListener, ScrollListener, UpdateScreenListener, DrawerLayout.DrawerListener, HomeListener {
    /**
     * Filled in onCreate: first check one hour after scheduling, then every eight hours, against
     * the JSON URL from UrlProvider.
     */
    public UpdateManagerConfiguration updateConfig = new UpdateManagerConfiguration();
    /**
     * Title of the shown section. Comparing it with the news title string decides what the back
     * key does and whether the extended options item is visible; selectSection and openCategory
     * change it.
     */
    public String sectionTitle = "";
    /**
     * Created lazily by showHomeNews and reused on later calls, so returning to the home does not
     * build a new fragment.
     */
    public NewsFragment newsFragment;
    public LateralMenuFragment lateralMenu;
    public CategoriesFragment categoriesFragment;
    /**
     * Created on the first onResume, and only then. pause, resume, saveState, restoreState and
     * destroy are forwarded to it from the matching lifecycle methods.
     */
    public AdController homeAdController;
    /**
     * Replaced each time a push with ads is handled; the old controller is destroyed before the
     * new one is loaded.
     */
    public AdController pushAdController;
    /**
     * Stays null until buildFilterDialog finds at least one year, language or server, and is set
     * back to null on every section change. Whether it is null decides if the filter menu item is
     * visible.
     */
    public Dialog filterDialog;
    /**
     * These three values are reset to empty on every dialog build. The checkbox listeners and the
     * static setters used by the spinner listeners set them, and applyFilters reads them.
     */
    public String filterYear;
    public String filterLanguage;
    public String filterServer;
    public CheckBox yearCheckBox;
    public CheckBox languageCheckBox;
    public Spinner yearSpinner;
    public Spinner languageSpinner;
    public CheckBox serverCheckBox;
    public Spinner serverSpinner;
    /**
     * Set through setSearchExpanded. While true, a rebuilt options menu expands the search view
     * again instead of configuring the other items.
     */
    public boolean searchExpanded;
    /**
     * When true and the home is shown, selectSection paints the toolbar transparent.
     */
    public boolean haveLiveEvent;
    /**
     * Set once push extras have been acted on, so later resumes that still see the same launch
     * intent extras do not replay the push.
     */
    public boolean notificationHandled = false;
    /* Push interstitial state:
    0 = nothing pending, 1 = show the interstitial at the next resume, -1 = show it at the resume after
    the next one (set when the push arrives through onNewIntent)*/
    public int needToPaintIntersPush = 0;
    /**
     * Background colour changes with scrolling, live events and section switches.
     */
    public Toolbar toolbar;
    /**
     * Makes the exit dialog and the home ad load happen on the first onResume only.
     */
    public boolean firstResumeDone = false;
    /**
     * True while the current launch came from a push. It keeps the normal home painting and the
     * home ad from running.
     */
    public boolean fromPush = false;
    /**
     * Set by showHomeNews. Checked so the home is painted once and not again on each resume.
     */
    public boolean homePainted = false;
    /**
     * Only one uninstall dialog can be open at a time. Both dismiss and cancel clear the flag, so
     * a later check can show the dialog again.
     */
    public boolean oldAppDialogShown = false;

    // Accessors used by the listeners and loaders that live outside this class.
    public static void startMenuDataLoad(MainActivity activity) {
        activity.loadMenuData();
    }

    public static void startSharingMessageRequest(MainActivity activity) {
        activity.requestSharingMessage();
    }

    public static Spinner getYearSpinner(MainActivity activity) {
        return activity.yearSpinner;
    }

    /**
     * Builds a list of package names, with two extra entries that depend on this app's own package
     * name, and returns true at the first one that is installed and is not this app. The uninstall
     * dialog opens only if it is not already showing, but true is returned either way. Callers use
     * true to skip painting the home and loading the home ad.
     */
    private Boolean checkOldAppInstalled() {
        final ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add("com.playview.rulosoft");
        packageNames.add("mx.rsoft.obbevo");
        packageNames.add("mx.ypelis.gratis");
        packageNames.add("pv.player.free");
        packageNames.add("mx.player.free.pv");
        packageNames.add("mx.pevmovnew.voc2");

        // Example: running as com.mxsoft.cine adds both extra entries, running as
        // com.player.myhome2 adds only the first, and any other package adds neither.
        if (Application.getPackageName().equals("com.player.myhome2") || Application.getPackageName().equals("com.mxsoft.cine"))
            packageNames.add("com.outfit.myplayer");
        if (Application.getPackageName().equals("com.mxsoft.cine"))
            packageNames.add("com.player.myhome2");

        for (final String packageName : packageNames) {
            // Skipping our own package name keeps the running app from matching itself when its
            // name is in the list.
            if (com.android.utilities.System.isPackageInstalled(packageName) && !packageName.equals(Application.getPackageName())) {
                if (!oldAppDialogShown) {
                    oldAppDialogShown = true;
                    final Dialog.DialogBuilder db = DialogFactory.createBuilder(this);
                    db.setIcon(R.drawable.sensible_alert);
                    db.setTitle("¡Leer con mucha atención!");
                    db.setMessage("Con esta actualización hemos cambiado de aplicación y notarás que hay dos aplicaciones de la aplicación. Hay una versión inutilizada y la actual que estás usando. Es importante que desinstales la aplicación vieja. Nosotros te lo haremos muy fácil. Presiona el botón desinstalar te aparecerá una nueva ventana preguntándote si quieres desinstalar la versión. Tranquilo, se trata de la aplicación vieja, la que no sirve. Por favor desinstala para que esta alerta no te aparezca más.\nTe agradecemos la colaboración");
                    db.setCancelable(false);

                    // Dismiss and cancel both reset the flag, so the dialog can appear again on a
                    // later resume while the old app stays installed.
                    db.setOnDismissListener(dialog -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        oldAppDialogShown = false;
                    });
                    db.setOnCancelListener(dialog -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        oldAppDialogShown = false;
                    });
                    db.setPositiveButton("Desinstalar versión vieja");
                    // The lambda captures the package that matched, so the uninstall request
                    // targets the package that was found.
                    db.setPositiveListener((dialog, which) -> AppIntents.uninstall(this, packageName));
                    try {
                        db.showDialog();
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a PopupTask with a PopupLoader bound to this activity. It is called each time
     * showHomeNews places the news fragment.
     */
    private void loadNewsList() {

        new PopupTask(this, new PopupLoader(this)).start();
    }

    /**
     * Starts a SharingTask with a SharingLoader. Outside classes reach it through
     * startMenuDataLoad.
     */
    private void loadMenuData() {
        new SharingTask(this, new SharingLoader(this)).start();
    }

    /**
     * Fetches the sharing message on a background task and reports to a SharingHandler bound to
     * this activity, always with what = 1. A status code above zero, or -1 for an admin user,
     * sends the message object. An exception or no connection sends an empty message 1. Any other
     * status, such as 0, sends nothing.
     */
    private void requestSharingMessage() {

        Logs.verbose("Sharing message", "Request sharing msg");
        // request sharing message.
        final SharingHandler h = new SharingHandler(this);
        BackgroundTask.execute(() -> {

            Logs.verbose("Sharing message", "RUN");
            if (Connection.isConnected()) {
                try {

                    SharingMessage sm = AccountStatus.fetchSharingMessage();
                    Logs.verbose("Sharing message", "Pop status code: " + sm.statusCode);
                    Logs.verbose("Sharing message", new Gson().toJson(sm));
                    // Example: statusCode 3 is delivered; -1 is delivered only when
                    // Emails.isAdminUser(null) is true; 0 or -5 are dropped.
                    if (sm.statusCode > 0 || (sm.statusCode == -1 && Emails.isAdminUser(null))) {

                        Logs.verbose("Sharing message", "into");
                        Message msg = h.obtainMessage();
                        msg.what = 1;
                        msg.obj = sm;
                        h.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Both the normal error path and a failure while logging send the same empty
                    // message 1. The handler then sees a message with no object.
                    try {

                        e.printStackTrace();
                        Logs.verbose("Sharing message", "Exception " + Logs.exceptionToString(e));
                        h.sendEmptyMessage(1);
                    } catch (Exception e1) {

                        e1.printStackTrace();
                        Logs.verbose("Sharing message", "Exception 2: " + Logs.exceptionToString(e1));
                        h.sendEmptyMessage(1);
                    }
                }
            } else {
                Logs.verbose("Sharing message", "Not connected");
                h.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Places the news fragment in the home container and starts the news task.
     * commitAllowingStateLoss lets this run from onResume or a selection callback even after state
     * has been saved. Setting homePainted stops onResume and selectSection from painting the home
     * again.
     */
    private void showHomeNews() {
        if (newsFragment == null)
            newsFragment = NewsFragment.newInstance();
        Tracking.trackView(this, "Novedades");

        getSupportFragmentManager().beginTransaction().replace(R.id.container_home, newsFragment).commitAllowingStateLoss();
        loadNewsList();
        Logs.verbose("GET:", "requestPopUpMessage");
        homePainted = true;

    }

    /**
     * Shows the same uninstall prompt as checkOldAppInstalled, but for a package the caller names,
     * under the same one-dialog-at-a-time guard. Any exception while building or showing the
     * dialog is swallowed.
     */
    @Override
    public void showUninstallDialog(final String packageName) {
        try {
            if (!oldAppDialogShown) {
                oldAppDialogShown = true;
                final Dialog.DialogBuilder db = DialogFactory.createBuilder(this);
                db.setIcon(R.drawable.sensible_alert);
                db.setTitle("¡Leer con mucha atención!");
                db.setMessage("Con esta actualización hemos cambiado de aplicación y notarás que hay dos aplicaciones de la aplicación. Hay una versión inutilizada y la actual que estás usando. Es importante que desinstales la aplicación vieja. Nosotros te lo haremos muy fácil. Presiona el botón desinstalar te aparecerá una nueva ventana preguntándote si quieres desinstalar la versión. Tranquilo, se trata de la aplicación vieja, la que no sirve. Por favor desinstala para que esta alerta no te aparezca más.\nTe agradecemos la colaboración");
                db.setCancelable(false);

                db.setOnDismissListener(dialog -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    oldAppDialogShown = false;
                });
                db.setOnCancelListener(dialog -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    oldAppDialogShown = false;
                });
                db.setPositiveButton("Desinstalar versión vieja");
                db.setPositiveListener((dialog, which) -> AppIntents.uninstall(this, packageName));
                db.showDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void updateToolbarAlpha(int offset) {

        // The alpha rises linearly over the first 100 dp of scroll and is clamped at 1. Example:
        // if 100 dp is 300 px, an offset of 150 gives 0.5 and an offset of 600 gives 1. The alpha
        // and the black colour are then passed to ColorUtils.blend.
        float alpha = Math.min(1, offset / (float) Views.dpToPixel(100));
        toolbar.setBackgroundColor(ColorUtils.blend(alpha, ContextCompat.getColor(this, R.color.black)));
    }

    /**
     * Shows only with a connection and a non-premium user, and cannot be cancelled. OK opens the
     * URL stored in the pv_facebook_url preference. If the account is blocked, OK also finishes
     * the activity and exits the process.
     */
    public void showExitDialog() {
        if (new ConnectionChecker(this).isAvailable() && !PremiumUser.isPremium()) {
            Dialog.DialogBuilder db = DialogFactory.createBuilder(this);
            db.setTitle(getString(R.string.dlg_title));
            db.setMessage(getString(R.string.dlg_default_text));
            db.setCancelable(false);
            db.setPositiveButton(getString(R.string.ok));
            db.setPositiveListener((dialog, which) -> {
                dialog.cancel();
                MovieActions.instance.openUrl(MainActivity.this, Preferences.read("pv_facebook_url", "http://social-facebook.example/"), true);
                if (AccountStatus.isBlocked()) {
                    try {
                        MainActivity.this.finish();
                        com.android.utilities.System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            db.showDialog();
        }
    }

    /**
     * Does nothing until buildFilterDialog has created a dialog for the current section.
     */
    public void showFilterDialog() {
        if (filterDialog != null)
            filterDialog.show();
    }

    /**
     * Relies on buildFilterDialog having assigned the checkboxes, since it reads them directly. A
     * filter value stays empty unless its checkbox or spinner was used after the last build.
     */
    public void applyFilters() {
        if (categoriesFragment != null)
            categoriesFragment.filter(yearCheckBox.isChecked(), languageCheckBox.isChecked(), serverCheckBox.isChecked(), filterYear, filterLanguage, filterServer);
    }

    /**
     * Back goes through three stages. An open drawer closes. Any section other than news returns
     * to section 0 and moves the drawer highlight to item 0. Only on the news section does it show
     * the exit ad to non-premium users and let the activity close.
     */
    @Override
    public void onBackPressed() {
        if (lateralMenu.isOpen()) {
            lateralMenu.close();
        } else {
            if (!sectionTitle.equals(getString(R.string.home_view_news_title))) {
                selectSection(0);
                lateralMenu.getAdapter().selectItem(0);
            } else {
                if (!PremiumUser.isPremium()) {
                    AdManager.getInstance().showExitAd(this);
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(YpApp.isCastSupported()) finish();
        // Ads are set up and the exit ad is preloaded for non-premium users only, so onBackPressed
        // has it ready.
        if (!PremiumUser.isPremium()) {
            AdManager.getInstance().init(this, savedInstanceState);
            AdManager.getInstance().loadExitAd(this, getString(R.string.ads_exit_ad));
        }
        // The cast manager is set up only for logged-in users. onCreateOptionsMenu,
        // onOptionsItemSelected and onDestroy check the same conditions before calling it.
        if (AccountStatus.isLoggedIn()) {
            if (!CastManager.isInited())
                CastManager.init(getApplicationContext());
            CastManager.getInstance().setDiscoveryManager();
            CastManager.getInstance().onCreated();
        }

        setContentView(R.layout.activity_main_drawer);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title and sectionTitle both start as the news title, so the back key treats the
        // first screen as the home.
        getSupportActionBar().setTitle(getString(R.string.home_view_news_title));
        sectionTitle = getString(R.string.home_view_news_title);
        DrawerLayout drawer = findViewById(R.id.drawer);
        drawer.addDrawerListener(this);
        // The drawer fragment comes from the layout and is tied to the drawer and toolbar. This
        // activity also listens to the drawer so the menu can be rebuilt on open and close.
        lateralMenu = (LateralMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        lateralMenu.setup(R.id.fragment_drawer, drawer, toolbar);

        // A launch carrying push_action or go_section counts as coming from a push. The home is
        // not painted here in that case; onResume handles the extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null && (extras.getString("push_action") != null || extras.getString("go_section") != null)) {
            fromPush = true;
        }
        // Example: if an old app is installed, the uninstall prompt appears and the home stays
        // unpainted until a later resume finds no old app.
        if (!fromPush) {
            if (!checkOldAppInstalled())
                showHomeNews();
        }

        updateConfig.triggerAtMillis = TimeUnit.HOURS.toMillis(1);
        updateConfig.repeatFrequency = TimeUnit.HOURS.toMillis(8);
        updateConfig.jsonUrl = UrlProvider.getJsonUrl();

        UpdateInstaller updateInstaller = UpdateInstaller.create(updateConfig);
        // The check runs only while can_check reads true (its default). Writing false with a
        // lifetime of 28800 skips later launches until that entry expires.
        if (ExpirablePreferences.read("can_check", true)) {

            updateInstaller.check(this);
            ExpirablePreferences.write("can_check", false, 28800);
        }
        Analytics.trackScreen(this, "main");
        NotificationService.start();
    }

    /**
     * With the drawer open, or on the section titled by R.string.peliculas_nuevas_y_actualizadas,
     * nothing is inflated and the toolbar shows no items. Otherwise the menu is inflated and its
     * items are shown or hidden by login, premium and pass state. When search is expanded, the
     * search view is reopened instead, so a rebuild keeps the search open.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (lateralMenu.isOpen() || sectionTitle.equals(getString(R.string.peliculas_nuevas_y_actualizadas))) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_activity_home, menu);

        if (!searchExpanded) {
            // The filter item appears only after onMoviesLoaded has built a dialog for the current
            // section.
            menu.findItem(R.id.action_filter).setVisible(filterDialog != null);
            if (CastManager.isInited() && AccountStatus.isLoggedIn())
                CastManager.getInstance().onCreateOptionsMenu(getMenuInflater(), menu);
            menu.findItem(R.id.menu_extended_options).setVisible(sectionTitle.equals(getString(R.string.home_view_news_title)));
            boolean premium = PremiumUser.isPremium();
            // Example: a logged-in non-premium user with the pass enabled sees both the coins and
            // pass items. If the pass is disabled, both are hidden whatever the login state.
            menu.findItem(R.id.action_coins_master).setVisible(!premium && AccountStatus.isLoggedIn());
            if (!AccountStatus.isYouPassEnabled()) {
                menu.findItem(R.id.action_youpass).setVisible(false);
                menu.findItem(R.id.action_coins_master).setVisible(false);
            } else {
                menu.findItem(R.id.action_youpass).setVisible(!premium && AccountStatus.isLoggedIn());
            }
            menu.findItem(R.id.action_downloads).setVisible(AccountStatus.isLoggedIn());
        } else {
            menu.findItem(R.id.menu_extended_options).setVisible(false);
            menu.findItem(R.id.action_search).expandActionView();

        }

        // Social, help and settings are shown only to logged-in users. The cross-app advertising
        // item is always hidden.
        menu.findItem(R.id.social_menu).setVisible(AccountStatus.isLoggedIn());
        menu.findItem(R.id.action_help).setVisible(AccountStatus.isLoggedIn());
        menu.findItem(R.id.action_settings).setVisible(AccountStatus.isLoggedIn());
        menu.findItem(R.id.crossapp_advertising).setVisible(false);
        // Wires the search expand and query listeners, then restores the last stored query.
        // setQuery is posted to the view's queue so it runs after menu creation has finished. Any
        // exception here is swallowed and the menu is still returned.
        try {
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).
                    getActionView();
            menu.findItem(R.id.action_search).setOnActionExpandListener(new SearchExpandListener(MainActivity.this));
            searchView.setQueryHint(getString(R.string.action_find));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchQueryListener(MainActivity.this, menu));
            searchView.post(() -> searchView.setQuery(ExpirablePreferences.read("last_search", ""), false));

        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Cast teardown uses the same inited and logged-in check as setup. Each cleanup step has
        // its own try so one failure does not stop the rest.
        try {
            if (CastManager.isInited() && AccountStatus.isLoggedIn()) {
                CastManager.getInstance().onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            UpdateInstaller.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (homeAdController != null)
            homeAdController.destroy();
        if (pushAdController != null)
            pushAdController.destroy();

        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Rebuilding the menu on close and open lets onCreateOptionsMenu see the new drawer state,
        // hiding items while it is open.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        supportInvalidateOptionsMenu();
    }

    /**
     * The new intent is handled at once with isFromOnNewIntent set to true. setIntent is not
     * called, so the extras check in onResume still reads the intent the activity was first
     * started with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logs.warn("FCM", "onNewIntent");
        super.onNewIntent(intent);
        handleNotification(intent.getExtras(), true);
        fromPush = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast manager sees every selection first, before this activity's own switch. The call
        // to super then runs for every item.
        if (CastManager.isInited() && AccountStatus.isLoggedIn())
            CastManager.getInstance().onOptionsItemSelected(this, item);

        switch (item.getItemId()) {
            case R.id.action_facebook:
                MovieActions.instance.openUrl(MainActivity.this, Preferences.read("pv_facebook_url", "http://social-facebook.example/"), true);
                break;
            case R.id.action_twitter:
                MovieActions.instance.openUrl(MainActivity.this, Preferences.read("pv_twitter_url", "http://social-twitter.example/"), true);
                break;
            case R.id.action_yt:
                MovieActions.instance.openUrl(MainActivity.this, Preferences.read("pvyoutube", "http://social-youtube.example/"), true);
                break;
            case R.id.action_youpass:
                YpActivity.launch(this);
                break;
            case R.id.crossapp_advertising:
                MovieActions.instance.openCrossAppAdvertising(this);
                break;
            case R.id.action_profile:
                openProfile();
                break;
            case R.id.action_filter:
                showFilterDialog();
                break;
            case R.id.action_help:
                MovieActions.instance.openUrl(MainActivity.this, "http://help.example/", false);
                break;
            case R.id.action_settings:
                MovieActions.instance.openSettings(this);
                break;
            case R.id.action_downloads:
                MovieActions.instance.openDownloads(this);
                break;
            // Logout and cache clearing take the same path. A non-cancellable progress dialog
            // opens and the notification service is stopped with "maintenance". After 1500 ms the
            // application data is cleared and the app finishes, so the dialog is visible before
            // the wipe.
            case R.id.action_login:
            case R.id.action_clear_cache:
                final Dialog.DialogBuilder db = DialogFactory.createBuilder(this);
                db.setTitle(item.getItemId() == R.id.action_login ? "Cerrando sesión" : "Borrando cache");
                db.setMessage("Espera un momento por favor");
                db.setCancelable(false);
                db.setIndeterminate(true, 0);
                db.create().show();
                NotificationService.stop("maintenance");
                new Handler().postDelayed(Application::clearApplicationDataAndFinish, 1500);
                break;
            // Opens a mail chooser to the support address. The body carries prefilled instructions
            // plus SupportInfo.getDebugInfo().
            case R.id.action_contact:
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setType("text/plain");
                i.setData(Uri.parse("mailto:" + "support@helpdesk.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, "Contacto desde PlayView");
                i.putExtra(Intent.EXTRA_TEXT, "POR FAVOR ESCRIBE AQUÍ ABAJO EL PROBLEMA/DUDA QUE TENGAS\r\n\r\n\r\n" +
                        "==No borres esto, esta info es de utilidad para nosotros==\r\n" + SupportInfo.getDebugInfo());
                startActivity(Intent.createChooser(i, "Enviar con"));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (homeAdController != null)
            homeAdController.pause();
        if (pushAdController != null)
            pushAdController.pause();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (homeAdController != null)
            homeAdController.restoreState(savedInstanceState);
        if (pushAdController != null)
            pushAdController.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (homeAdController != null)
            homeAdController.resume();
        if (pushAdController != null)
            pushAdController.resume();
        // Interstitial state machine for pushes. At 1 the state is reset to 0, the push ad is
        // replaced, and return ads are re-enabled for non-premium users. At -1 the state becomes
        // 1, so the ad shows on the following resume. The check for 1 must come before the check
        // for -1. Otherwise a -1 would become 1 and fire in this same resume.
        Logs.info("FCM", "needToPaintIntersPushAtResume=" + needToPaintIntersPush);
        if (needToPaintIntersPush == 1) {
            needToPaintIntersPush = 0;
            Logs.info("FCM", "Paint inters push");
            if (pushAdController != null)
                pushAdController.destroy();
            pushAdController = AdsLoader.loadAd(this, "home", null);
            if (!PremiumUser.isPremium())
                StartAppSDK.enableReturnAds(true);
        }
        if (needToPaintIntersPush == -1) {
            needToPaintIntersPush = 1;
            Logs.info("FCM", "needToPaintIntersPushAtResume 2=" + needToPaintIntersPush);
        }
        super.onResume();
        // Push extras from the launch intent are handled here once, with isFromOnNewIntent false.
        // Later resumes that see the same extras find notificationHandled set and clear fromPush,
        // which lets the home be painted.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && (extras.getString("push_action") != null || extras.getString("go_section") != null)) {
            fromPush = true;
            if (!notificationHandled)
                handleNotification(extras, false);
            else
                fromPush = false;
        } else {
            fromPush = false;
        }
        Logs.verbose("FCM", "onresume fromPush=" + fromPush + ", homePainted=" + homePainted + ", isNotificationHandled=" + notificationHandled);
        // Paints the home if this is not a push launch and the home is missing, or if the push
        // action is "home". Example: a push with push_action "url" leaves the home unpainted on
        // this resume.
        if ((!fromPush && !homePainted) || (!homePainted && extras != null && extras.getString("push_action") != null && extras.getString("push_action").equals("home"))) {
            if (!checkOldAppInstalled()) {
                showHomeNews();
            }
        }
        // On the first resume only, non-premium users see the exit dialog. The home ad loads only
        // for non-push launches when no old app is installed.
        if (!firstResumeDone) {
            firstResumeDone = true;
            if (!PremiumUser.isPremium())
                showExitDialog();

            if (!fromPush) {
                if (!checkOldAppInstalled())
                    homeAdController = AdsLoader.loadAd(this, "home");
            }
        }
        // Rebuilds the menu so items that depend on login and premium state are current after
        // returning from other screens.
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The ad controllers add their state after the framework has written its own.
        super.onSaveInstanceState(outState);
        if (homeAdController != null)
            homeAdController.saveState(outState);
        if (pushAdController != null)
            pushAdController.saveState(outState);
    }

    /**
     * Each setter returns the value it stores, so a listener can assign and use it in one
     * expression.
     */
    public static boolean setSearchExpanded(MainActivity activity, boolean searchExpanded) {
        activity.searchExpanded = searchExpanded;
        return searchExpanded;
    }

    public static String setFilterLanguage(MainActivity activity, String filterLanguage) {
        activity.filterLanguage = filterLanguage;
        return filterLanguage;
    }

    public static String setFilterServer(MainActivity activity, String filterServer) {
        activity.filterServer = filterServer;
        return filterServer;
    }

    public static String setFilterYear(MainActivity activity, String filterYear) {
        activity.filterYear = filterYear;
        return filterYear;
    }

    @Override
    public void onMoviesLoaded(ArrayList<Movie> movies) {
        buildFilterDialog(movies);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showNotification(String message) {
        // Sets the push icon configuration before starting push through AppIntents.
        PushManager.setConfig(new NotificationConfig.RequestBuilder().setIcon(R.drawable.ic_stat_pv_png).build());
        AppIntents.startPush();
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onLoadProgress(int percent) {
    }

    /**
     * Switches sections by drawer position and returns quietly when there are no sections. Any
     * exception is swallowed, including one from an out-of-range position. Position 0 is the home.
     * Any other position builds a new CategoriesFragment from the section title and swaps the
     * containers. Every switch clears the filter dialog until the new fragment reports movies.
     */
    @Override
    public void selectSection(int position) {

        try {
            if (lateralMenu == null || lateralMenu.getSections() == null || lateralMenu.getSections().size() <= 0)
                return;
            sectionTitle = lateralMenu.getSections().get(position).title;
            getSupportActionBar().setTitle(sectionTitle);
            filterDialog = null;
            supportInvalidateOptionsMenu();
            if (position > 0) {
                categoriesFragment = CategoriesFragment.newInstance(sectionTitle, "");
                findViewById(R.id.container_home).setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_categories, categoriesFragment).commitAllowingStateLoss();
                findViewById(R.id.container_categories).setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getToolbarColorRes()));

            } else {
                // On the home, the news is painted if it never was. Otherwise only the toolbar
                // colour is restored, transparent when a live event is showing.
                if (!homePainted)
                    showHomeNews();
                else
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, haveLiveEvent ? R.color.transparent : ThemeUtils.getToolbarColorRes()));

                // The categories fragment is removed only if the home container is hidden, which
                // means a category is on screen.
                if (findViewById(R.id.container_home).getVisibility() != View.VISIBLE) {
                    getSupportFragmentManager().beginTransaction().remove(categoriesFragment).commitAllowingStateLoss();
                    findViewById(R.id.container_home).setVisibility(View.VISIBLE);
                    findViewById(R.id.container_categories).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void openProfile() {
        MovieActions.instance.openProfile(MainActivity.this);
    }

    /**
     * Does the same as selectSection for a non-zero position, but takes any category name. The
     * drawer highlight is left unchanged.
     */
    @Override
    public void openCategory(String category) {

        sectionTitle = category;
        getSupportActionBar().setTitle(sectionTitle);
        filterDialog = null;
        supportInvalidateOptionsMenu();
        findViewById(R.id.container_home).setVisibility(View.GONE);
        categoriesFragment = CategoriesFragment.newInstance(sectionTitle, "");
        getSupportFragmentManager().beginTransaction().replace(R.id.container_categories, categoriesFragment).commitAllowingStateLoss();
        findViewById(R.id.container_categories).setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getToolbarColorRes()));
    }

    /**
     * Inflates a new filter view on each call and collects distinct years, languages and non-empty
     * server names in the order they are first seen. Languages are added as they are; only server
     * names are checked for emptiness. Years are kept only if they fall between 1950 and the
     * current year, and are listed newest first.
     */
    private void buildFilterDialog(ArrayList<Movie> movies) {
        try {
            final View v = View.inflate(this, R.layout.filters_dialog, null);
            yearCheckBox = v.findViewById(R.id.radio_1);
            languageCheckBox = v.findViewById(R.id.radio_2);
            serverCheckBox = v.findViewById(R.id.radio_3);
            yearSpinner = v.findViewById(R.id.spinner_year);
            languageSpinner = v.findViewById(R.id.spinner_language);
            serverSpinner = v.findViewById(R.id.spinner_server);

            List<String> rawYears = new ArrayList<>();
            List<String> yearArray = new ArrayList<>();
            List<String> languageArray = new ArrayList<>();
            List<String> serverArray = new ArrayList<>();

            for (Movie movie : movies) {
                if (!rawYears.contains(movie.year))
                    rawYears.add(movie.year);

                if (movie.servers != null && movie.servers.size() > 0) {
                    for (MovieServer e : movie.servers) {

                        if (!languageArray.contains(e.language))
                            languageArray.add(e.language);
                        if (!TextUtils.isEmpty(e.name) && !serverArray.contains(e.name))
                            serverArray.add(e.name);
                    }
                }
            }
            // Example: movie years "2001", "1899", "2020", "2001" give rawYears [2001, 1899,
            // 2020]. The loop keeps [2001, 2020], and the reverse below turns that into [2020,
            // 2001].
            for (int year = 1950; year <= Calendar.getInstance().get(Calendar.YEAR); year++) {
                if (rawYears.contains(String.valueOf(year))) {
                    yearArray.add(String.valueOf(year));
                }
            }

            Collections.reverse(yearArray);

            boolean needToBuild = false;
            // The values are cleared on each build so choices from an earlier movie list are not
            // applied to the new one.
            filterYear = "";
            filterLanguage = "";
            filterServer = "";

            // Each group is shown only if it has entries. Checking its box enables the spinner,
            // selects the first entry and stores it as the current value. Unchecking only disables
            // the spinner and keeps the stored value.
            if (yearArray.size() > 0) {
                yearSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.list_popup_window_row, yearArray));
                yearSpinner.setEnabled(yearCheckBox.isChecked());
                yearCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                    yearSpinner.setEnabled(isChecked);
                    if (isChecked) {
                        yearSpinner.setSelection(0);
                        filterYear = yearSpinner.getSelectedItem().toString();
                    }
                });
                yearSpinner.setOnItemSelectedListener(new YearSelectListener(this));
                needToBuild = true;
                yearSpinner.setVisibility(View.VISIBLE);
                yearCheckBox.setVisibility(View.VISIBLE);
            } else {
                yearSpinner.setVisibility(View.GONE);
                yearCheckBox.setVisibility(View.GONE);
            }

            if (languageArray.size() > 0) {
                languageSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.list_popup_window_row, languageArray));
                languageSpinner.setEnabled(languageCheckBox.isChecked());
                languageCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                    languageSpinner.setEnabled(isChecked);
                    if (isChecked) {
                        languageSpinner.setSelection(0);
                        // This takes index 0 from the list, which is the item just selected, so it
                        // matches the spinner.
                        filterLanguage = languageArray.get(0);
                    }
                });
                languageSpinner.setOnItemSelectedListener(new LanguageSelectListener(this, languageArray));

                needToBuild = true;
                languageSpinner.setVisibility(View.VISIBLE);
                languageCheckBox.setVisibility(View.VISIBLE);
            } else {
                languageSpinner.setVisibility(View.GONE);
                languageCheckBox.setVisibility(View.GONE);
            }

            if (serverArray.size() > 0) {
                serverSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.list_popup_window_row, serverArray));
                serverSpinner.setEnabled(serverCheckBox.isChecked());
                serverCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                    serverSpinner.setEnabled(isChecked);
                    if (isChecked) {
                        serverSpinner.setSelection(0);
                        filterServer = serverArray.get(0);
                    }
                });
                serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this, serverArray));

                needToBuild = true;
                serverSpinner.setVisibility(View.VISIBLE);
                serverCheckBox.setVisibility(View.VISIBLE);
            } else {
                serverSpinner.setVisibility(View.GONE);
                serverCheckBox.setVisibility(View.GONE);
            }

            // A dialog is created only if some group has entries. If none does, filterDialog keeps
            // its previous value, which is null after a section change.
            if (needToBuild) {
                Dialog.DialogBuilder builder = DialogFactory.createBuilder(this);
                builder.setTitleRes(R.string.tv_title);
                builder.setView(v, false);
                builder.setNegativeButtonRes(R.string.tv_cancel);
                builder.setPositiveButtonRes(R.string.tv_ok);

                // OK closes the dialog and then pushes the checkbox states and values to the
                // categories fragment.
                builder.setPositiveListener((dialog, which) -> {
                    dialog.cancel();
                    applyFilters();
                });
                filterDialog = builder.create();
            }
            supportInvalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLiveEventChanged(boolean haveLiveEvent) {

        // During a live event, the toolbar turns transparent and the home container loses its
        // below-toolbar rule, so the content runs up under the toolbar. Without one, the theme
        // colour and the rule are restored.
        this.haveLiveEvent = haveLiveEvent;
        if (!haveLiveEvent) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getToolbarColorRes()));
            View v = findViewById(R.id.container_home);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            v.setLayoutParams(lp);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            View v = findViewById(R.id.container_home);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.removeRule(RelativeLayout.BELOW);
            v.setLayoutParams(lp);
        }

        Logs.verbose("onHomeFragmentMoviesLoaded", "haveLiveEvent: " + haveLiveEvent);
    }


    @Override
    public void openMovie(Movie movie) {

        // Movie and URL requests from the fragments go through MovieActions. URLs are opened with
        // the same true flag the social menu items use.
        MovieActions.instance.openMovie(this, movie, null);
    }

    @Override
    public void openUrl(String url) {
        MovieActions.instance.openUrl(this, url, true);

    }

    /**
     * Reads the push action, its id, extra data and ads flag, passes them to PushHandler and marks
     * the notification handled. With ads equal to "1", a non-url action replaces the push ad at
     * once. A url action defers the ad to a later resume and turns return ads off. Example: a url
     * push with ads arriving through onNewIntent sets -1, so the ad shows two resumes later.
     */
    private void handleNotification(Bundle extras, boolean isFromOnNewIntent) {

        Logs.verbose("DBG Activity", "handle notification");
        if (extras != null && extras.getString("push_action") != null) {
            String action = extras.getString("push_action", "");
            String actionId = extras.getString("push_action_id", "");
            String extraData = extras.getString("push_extra_data", "");
            String ads = extras.getString("ads", "");
            Logs.warn(MainActivity.class.getSimpleName(), "Request Activity action " + action + " action_id " + actionId + " extra_data " + extraData);
            PushHandler.handle(this, action, actionId, extraData, ads);
            notificationHandled = true;
            if(!TextUtils.isEmpty(ads) && ads.equals("1")) {
                if(!action.equals("url"))
                {
                    SimpleToast.showDebugShort("Inters Push");
                    if (pushAdController != null)
                        pushAdController.destroy();
                    pushAdController = AdsLoader.loadAd(this, "home", null);
                }
                else {
                    needToPaintIntersPush = isFromOnNewIntent ? -1 : 1;
                    Logs.error("FCM", "SET needToPaintIntersPushAtResume to " + needToPaintIntersPush);
                    StartAppSDK.enableReturnAds(false);
                }
            }
        }
        // Any go_section value opens the downloads screen and also counts as handled.
        if (extras != null && extras.getString("go_section") != null) {

            MovieActions.instance.openDownloads(this);
            notificationHandled = true;
        }
    }
}
