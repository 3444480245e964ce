/*
 * Exercises the ad layer under Robolectric: AdManager's config, the Banner network waterfall and
 * its reload cycle, banners that wait on EventHub until config arrives, and the interstitials that
 * MainActivity and AdsLoader controllers show. AdManager is a singleton shared by every test. Each
 * test that depends on it first resets it through config or served. config injects a parsed
 * AppConfig directly, while served lets AdManager.init fetch one from the host started once per
 * class. Interstitials are found through Robolectric's shown-dialog list, and the main looper is
 * idled by hand so posted ad work runs before assertions.
 */
package mx.elviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mobfox.android.MobfoxSDK;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mx.elviren.model.AppConfig;
import mx.elviren.views.Banner;
import mx.obbevo.activities.MainActivity;
import testing.TestHost;
import unnamed.AdController;
import unnamed.AdEvent;
import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AdsLoader;
import unnamed.EventHub;
import unnamed.PremiumUser;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    /**
     * Clearing the static instance makes the next getInstance build a fresh AdManager, so no
     * config or flags carry over from another test. A non-null json is parsed with Gson's lenient
     * reader, which accepts the unquoted keys and values used below. It is then set straight into
     * appConfig without any fetch.
     */
    private static void config(String json) {
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        if (json != null)
            ReflectionHelpers.setField(AdManager.getInstance(), "appConfig", new Gson().fromJson(json, AppConfig.class));
    }

    /**
     * Unlike config, this goes through AdManager.init with the app's real id. It then blocks until
     * the config has arrived, since init does not have it ready on return.
     */
    private static void served() {
        config(null);
        AdManager.init(RuntimeEnvironment.getApplication().getString(R.string.elviren_id));
        TestHost.waitFor(() -> AdManager.getInstance().getAppConfig() != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null unit uses the attribute-less constructor, so the banner has no adUnitId at all.
     * Otherwise the unit, screen name "home" and autoReload come in as XML attributes. Adding the
     * banner to the content view attaches it to the activity's window.
     */
    private static Banner banner(Activity a, String unit) {
        Banner b = unit == null ? new Banner(a) : new Banner(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, unit).addAttribute(R.attr.screenName, "home")
                .addAttribute(R.attr.autoReload, "true").build());
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(b);
        return b;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The shown interstitial (a plain Dialog holding the stand-in ad), or null. */
    private static Dialog ad() {
        Dialog ad = null;
        // Comparing the exact class skips AlertDialog and other subclasses. If several plain
        // dialogs are showing, the last one listed wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getClass() == Dialog.class && d.isShowing()) ad = d;
        return ad;
    }

    /**
     * The first child of the dialog's content view carries the network name as its content
     * description, e.g. "admob" or "startapp".
     */
    private static CharSequence network(Dialog d) {
        return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).getContentDescription();
    }

    @Test
    public void configFromRollerEndpointRetriesWaitingBanner() {
        // With no config, loadAd cannot pick a network, so the banner stays GONE and registers
        // itself on EventHub to be retried later.
        config(null);
        Banner b = banner(activity(), "banner");
        b.loadAd(null);
        assertEquals(View.GONE, b.getVisibility());
        assertTrue(EventHub.getInstance().isRegistered(b));

        // Once init's config arrives, the waiting banner loads by itself. It becomes VISIBLE,
        // leaves EventHub and holds exactly one ad view.
        AdManager.init("pv");
        TestHost.waitFor(() -> b.getVisibility() == View.VISIBLE);
        AppConfig config = AdManager.getInstance().getAppConfig();
        assertEquals("home", config.adUnitList.get(0).id);
        assertEquals(5, config.apiKeys.size());
        assertTrue(AdManager.getInstance().getDisabledNetworks().contains("appbrain"));
        assertFalse(EventHub.getInstance().isRegistered(b));
        assertEquals(1, b.getChildCount());

        // isDebug is static, yet it follows the instance's test mode. The mode is switched back
        // off before the test ends.
        assertFalse(AdManager.isDebug());
        AdManager.getInstance().setTestMode(true);
        assertTrue(AdManager.isDebug());
        AdManager.getInstance().setTestMode(false);
    }

    @Test
    public void bannerWaterfallReloadCycleEndAndDestroy() {
        // Five networks in order 0 to 4. admob_native_banner is disabled in the unit, admob's key
        // lacks an enabled flag, appbrain has no key, and startapp sits in disabledNetworks. That
        // leaves mobfox as the one with both an enabled entry and an enabled key. The expected log
        // has the first four failing in order and mobfox loading.
        config("{adUnitList:[{id:b,enabled:true,ad_size:banner,refreshTime:5,networkList:["
                + "{order:0,name:admob_native_banner,enabled:false,internalId:n},{order:1,name:admob,enabled:true,internalId:a},"
                + "{order:2,name:appbrain,enabled:true},{order:3,name:startapp,enabled:true},"
                + "{order:4,name:mobfox,enabled:true,internalId:m}]}],apiKeys:[{network:admob_native_banner,key:k,enabled:true},"
                + "{network:admob,key:k},{network:startapp,key:k,enabled:true},{network:mobfox,key:k,enabled:true}],"
                + "disabledNetworks:[startapp]}");
        List<String> log = new ArrayList<>();
        Banner b = banner(activity(), "b");
        b.loadAd(new AdListener() {
            public void onNetworkLoaded(String name) {
                log.add("+" + name);
            }

            public void onNetworkFailed(String name) {
                log.add("-" + name);
            }
        });
        idle();
        assertEquals("[-admob_native_banner, -admob, -appbrain, -startapp, +mobfox]", log.toString());
        assertEquals(View.VISIBLE, b.getVisibility());
        // currentPos ends one past the network that loaded: mobfox at order 4 leaves it at 5.
        assertEquals(5, b.currentPos);

        // the scheduled reload finds no network past the last: the cycle restarts at 0, nothing loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, b.currentPos);
        // Still five entries, so the reload reported neither a load nor a failure.
        assertEquals(5, log.size());

        // A manual loadAd runs the whole waterfall again, adding the same five entries for a total
        // of 10.
        b.loadAd(null);
        idle();
        assertEquals(10, log.size());
        // The MobFox banner object rides on the ad view's tag. destroy must release it and empty
        // the banner.
        MobfoxSDK.MFXBanner mfx = (MobfoxSDK.MFXBanner) b.getChildAt(0).getTag();
        b.destroy();
        assertTrue(mfx.isReleased());
        assertEquals(0, b.getChildCount());
        // Ten seconds covers two 5 second refreshes. Had any reload run, currentPos would have
        // gone back to 0 as above, so staying at 5 means none ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(5, b.currentPos);
    }

    @Test
    public void bannerHiddenAndRegisteredUntilAdEvent() {
        Activity a = activity();
        // This banner is created before any config exists, so it waits on EventHub. The config
        // installed next makes its unit "b" a valid banner with one enabled admob network.
        config(null);
        Banner noConfig = banner(a, "b");
        noConfig.loadAd(null);
        config("{adUnitList:[{id:off,enabled:false,ad_size:banner,networkList:[]},{id:none,enabled:true,ad_size:banner,networkList:[]},"
                + "{id:big,enabled:true,ad_size:interstitial,networkList:[{order:0,name:admob,enabled:true,internalId:a}]},"
                + "{id:b,enabled:true,ad_size:banner,networkList:[{order:0,name:admob,enabled:true,internalId:a}]}],"
                + "apiKeys:[{network:admob,key:k,enabled:true}]}");
        // Each unit fails differently. null has no adUnitId, "x" is absent from the config, "off"
        // is disabled, "none" has no networks and "big" is an interstitial. All of them stay
        // hidden, and only the disabled unit is left unregistered instead of waiting for a later
        // AdEvent.
        for (String unit : new String[]{null, "x", "off", "none", "big"}) {
            Banner b = banner(a, unit);
            b.loadAd(null);
            assertEquals(View.GONE, b.getVisibility());
            assertEquals(unit, !"off".equals(unit), EventHub.getInstance().isRegistered(b));
        }
        assertEquals(View.GONE, noConfig.getVisibility());
        assertTrue(EventHub.getInstance().isRegistered(noConfig));
        // Posting an AdEvent retries registered banners. noConfig now finds unit "b" and becomes
        // visible once the looper runs.
        EventHub.getInstance().post(new AdEvent());
        idle();
        assertEquals(View.VISIBLE, noConfig.getVisibility());
    }

    @Test
    public void homeInterstitialControllerAndExitAd() {
        // MainActivity shows an admob interstitial on launch. It is dismissed so the controller
        // checks below start with nothing showing.
        served();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> ad() != null);
        Dialog home = ad();
        assertEquals("admob", network(home));
        home.dismiss();

        AdController c = AdsLoader.loadAd(a, "home");
        // A paused controller holds its interstitial back even after idling, and showing it waits
        // for resume.
        c.pause();
        idle();
        assertNull(ad());
        c.resume();
        assertNotNull(ad());
        Bundle state = new Bundle();
        // The saved state records that this controller's ad was shown, so a new controller
        // restored from it shows nothing.
        c.saveState(state);
        c.destroy();
        assertNull(ad());
        AdsLoader.loadAd(a, "home").restoreState(state);
        idle();
        assertNull(ad());

        // Back on the home screen shows the startapp exit interstitial and finishes the activity.
        a.onBackPressed();
        assertEquals("startapp", network(ad()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedHomeDoesNotShowItsInterstitialAgain() {
        served();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> ad() != null);
        ad().dismiss();
        Bundle state = new Bundle();
        // The saved instance state carries the fact that home's interstitial was already shown, so
        // the recreated activity skips it.
        first.saveInstanceState(state).pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup(state);
        idle();
        assertNull(ad());
    }

    @Test
    public void urlPushHoldsReturnAdsUntilItsInterstitial() {
        served();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("push_action", "url").putExtra("push_extra_data", "https://pv.streamhost.example/").putExtra("ads", "1");
        // For a url push with ads "1", startup holds off StartApp return ads and the push
        // controller. Only the pause and resume that follow enable return ads and show an admob
        // interstitial.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push).setup();
        assertFalse(StartAppSDK.isReturnAdsEnabled());
        assertNull(c.get().pushAdController);
        c.pause().resume();
        idle();
        assertTrue(StartAppSDK.isReturnAdsEnabled());
        assertEquals("admob", network(ad()));
    }

    @Test
    public void premiumUsersSeeNoAds() {
        // The premium flag is static, so it is checked off first and cleared in finally to keep
        // other tests from inheriting it.
        assertFalse(PremiumUser.isPremium());
        served();
        PremiumUser.setPremiumForTesting(true);
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            assertNull(ad());
            a.onBackPressed();
            idle();
            assertNull(ad());
        } finally {
            PremiumUser.setPremiumForTesting(false);
        }
    }
}
