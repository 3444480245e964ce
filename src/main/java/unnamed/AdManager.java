package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Net;
import com.android.utilities.Threads;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import mx.elviren.model.AppConfig;

/**
 * Entry point of the ad library: the remote AppConfig of the app and the exit ad.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static AdManager instance;

    private String appId;
    private volatile AppConfig appConfig;
    private volatile boolean fetching;
    private boolean testMode;
    private AdController exitAd;
    private final Map<Activity, Bundle> savedStates = new WeakHashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * Fetches the app's AppConfig from the roller endpoint in the background. Once it has arrived,
     * an AdEvent asks the waiting ad views to load.
     */
    public static void init(String appId) {
        getInstance().appId = appId;
        instance.fetchConfig();
    }

    public static boolean isDebug() {
        return instance != null && instance.testMode;
    }

    private void fetchConfig() {
        if (fetching) return;
        fetching = true;
        String endpoint = AndroidUtilities.configuration != null
                ? AndroidUtilities.configuration.getRollerEndpoint() : RollerEndpoints.DEFAULT;
        String url = endpoint + "config.json?app=" + Uri.encode(appId);
        Threads.run(() -> {
            try {
                AppConfig loaded = new Gson().fromJson(Net.Get(url), AppConfig.class);
                if (loaded != null) {
                    appConfig = loaded;
                    Threads.runOnUiThread(() -> EventHub.getInstance().post(new AdEvent()));
                }
            } catch (Exception e) {
                AdLog.error(TAG, "AppConfig not loaded: " + e);
            } finally {
                fetching = false;
            }
        });
    }

    /**
     * Per-activity start: keeps the activity's saved state for the ads it loads, and fetches the
     * configuration again if the first fetch failed.
     */
    public void init(Activity activity, Bundle savedInstanceState) {
        savedStates.put(activity, savedInstanceState);
        if (appConfig == null && appId != null) fetchConfig();
    }

    /** Loads, without showing, the interstitial of the unit to show when the user leaves. */
    public void loadExitAd(Activity activity, String adUnit) {
        if (exitAd != null) exitAd.destroy();
        exitAd = new AdController(activity, adUnit, null, false);
        exitAd.load();
    }

    public void showExitAd(Activity activity) {
        if (exitAd != null && exitAd.activity == activity) exitAd.show();
    }

    Bundle getSavedState(Activity activity) {
        return savedStates.get(activity);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Collection<String> getDisabledNetworks() {
        AppConfig config = appConfig;
        return config == null || config.disabledNetworks == null
                ? Collections.<String>emptyList() : config.disabledNetworks;
    }
}
