/*
 * Runs one interstitial request through its lifecycle: the creator calls restoreState before load,
 * then passes on the activity's pause, resume, destroy and saveState. The flags paused, destroyed
 * and shown gate every display, and destroyed also halts the network queue and ignores late SDK
 * callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.elviren.model.AdUnit;
import mx.elviren.model.ApiKey;
import mx.elviren.model.AppConfig;
import mx.elviren.model.Network;
import stubs.ads.AdSdk;

/**
 * One interstitial of an AdUnit, following its activity: the unit's networks are tried in their
 * order; the first that loads is shown (at once, or through show() for the exit ad), never while
 * paused and once only. Premium users get none. Without the configuration it waits for the AdEvent
 * that announces it.
 */
public class AdController {
    private static final String TAG = "AdController";

    final Activity activity;
    private final String adUnitId;
    private final AdListener listener;
    private final boolean showWhenLoaded;
    private final List<Network> queue = new ArrayList<>();
    private AppConfig config;
    private Dialog ad;
    private boolean paused, destroyed, shown;

    AdController(Activity activity, String adUnitId, AdListener listener, boolean showWhenLoaded) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.showWhenLoaded = showWhenLoaded;
    }

    void load() {
        // Premium or destroyed controllers make no request and do not even wait for the
        // configuration event.
        if (destroyed || PremiumUser.isPremium()) return;
        config = AdManager.getInstance().getAppConfig();
        if (config == null) {
            // The isRegistered check avoids a double registration if load runs again before the
            // configuration arrives.
            if (!EventHub.getInstance().isRegistered(this)) EventHub.getInstance().register(this);
            return;
        }
        AdUnit unit = AdUnitUtils.findAdUnit(adUnitId, config.adUnitList);
        // Only an enabled unit with a network list and the ad_size "interstitial" is used;
        // anything else is logged and dropped.
        if (unit == null || !unit.enabled || unit.networkList == null
                || !AdSize.Interstitial.getAdSize().equals(unit.ad_size)) {
            AdLog.error(TAG, "AdUnit inválido: " + adUnitId);
            return;
        }
        queue.addAll(unit.networkList);
        // Ascending by order, e.g. orders 3, 1, 2 are tried as 1, 2, 3; the sort is stable, so
        // equal orders keep the configuration's order.
        Collections.sort(queue, (a, b) -> a.order - b.order);
        loadNext();
    }

    public void onEvent(AdEvent event) {
        // Unregisters before reloading so a later AdEvent starts no second load; load registers
        // again if the configuration is still missing.
        EventHub.getInstance().unregister(this);
        load();
    }

    private void loadNext() {
        // Each network is removed as it is tried, so it is requested at most once per controller;
        // a failure resumes this loop with the next one.
        while (!destroyed && !queue.isEmpty()) {
            Network network = queue.remove(0);
            ApiKey key = AdUnitUtils.findApiKey(config, network.name);
            // A network is requested only if it, its ApiKey and the global disabled list all allow
            // it; otherwise it is reported failed without a request.
            if (network.enabled && key != null && key.enabled
                    && !AdManager.getInstance().getDisabledNetworks().contains(network.name)) {
                // The network's own internalId, when set, takes precedence over the shared API
                // key.
                String id = TextUtils.isEmpty(network.internalId) ? key.key : network.internalId;
                AdSdk.loadInterstitial(activity, network.name, id, new AdSdk.Callback<Dialog>() {
                    @Override
                    public void onLoaded(Dialog loaded) {
                        if (destroyed) return;
                        ad = loaded;
                        if (listener != null) listener.onNetworkLoaded(network.name);
                        // The exit ad keeps the loaded dialog until show() is called.
                        if (showWhenLoaded) show();
                    }

                    @Override
                    public void onFailed(String error) {
                        if (listener != null) listener.onNetworkFailed(network.name);
                        loadNext();
                    }
                });
                // Returning leaves the rest of the queue to onFailed, so only one request is in
                // flight at a time.
                return;
            }
            if (listener != null) listener.onNetworkFailed(network.name);
        }
    }

    void show() {
        if (ad != null && !shown && !paused && !destroyed) {
            // shown is set before display, so repeated show or resume calls show the ad only once.
            shown = true;
            ad.show();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // An ad that loaded while paused is shown when the activity comes back.
        if (showWhenLoaded) show();
    }

    public void destroy() {
        destroyed = true;
        EventHub.getInstance().unregister(this);
        // The dialog is not dismissed once its activity is already destroyed.
        if (ad != null && ad.isShowing() && !activity.isDestroyed()) ad.dismiss();
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(stateKey(), shown);
    }

    /** An ad already shown before the state was saved is not shown again. */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(stateKey())) shown = true;
    }

    private String stateKey() {
        // The key is per unit, so several controllers of one activity keep separate flags in the
        // same Bundle.
        return "elviren_ad_shown_" + adUnitId;
    }
}
