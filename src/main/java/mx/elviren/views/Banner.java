/*
 * Shows a banner ad for a remotely configured ad unit by trying that unit's networks one at a time
 * in their configured order. loadAd checks the configuration in checkConfig, creates a fresh
 * BannerCallback as internalListener, and then loadNextNetwork picks the network whose order
 * equals currentPos and hands it to loadNetwork, which calls the matching loader. Loaders and
 * failures report to internalListener, and the static accessors let outside code read and change
 * loading, paused and the reload schedule. A bad configuration keeps the view subscribed to
 * EventHub so that onEvent can retry, and destroy or detach cancels reloads and removes children.
 */
package mx.elviren.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.android.utilities.Logs;
import com.android.utilities.Strings;
import com.android.utilities.Views;
import com.mobfox.android.MobfoxSDK;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.elviren.R;
import mx.elviren.model.AdUnit;
import mx.elviren.model.ApiKey;
import mx.elviren.model.AppConfig;
import mx.elviren.model.Network;

import unnamed.AdConstants;
import unnamed.AdEvent;
import unnamed.AdListener;
import unnamed.AdLog;
import unnamed.AdManager;
import unnamed.AdNetwork;
import unnamed.AdSize;
import unnamed.AdUnitUtils;
import unnamed.AdmobLoader;
import unnamed.AppBrainLoader;
import unnamed.BannerCallback;
import unnamed.EventHub;
import unnamed.MobfoxLoader;
import unnamed.ReloadTask;
import unnamed.StartAppLoader;

public class Banner extends RelativeLayout {
    public String adUnitId;
    public AppConfig appConfig;
    public AdUnit adUnit;
    public String screenName;

    public String tag;

    /**
     * Order value of the next network to try; it starts at 0 and goes up by one for each network
     * picked.
     */
    public int currentPos = 0;
    public boolean destroyed = false;
    /**
     * Stops overlapping loads; loadNetwork sets it, and it is cleared only through setLoading.
     */
    public boolean loading = false;
    /**
     * While true, onEvent skips reloading.
     */
    public boolean paused = false;

    public boolean autoReload;
    public String adTag;
    public int cardBackgroundColor;
    public int cardTitleColor;
    public int cardSubtitleColor;
    public int cardSummaryColor;

    public AdListener listener;
    public AdListener internalListener;

    public Banner(Context context) {
        super(context);
        readAttributes(null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Banner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Instance initializers run right after super(...) and before readAttributes, so markDestroyed
     * already has a non-null runnable to cancel.
     */
    public Runnable reloadTask = new ReloadTask(this);

    /**
     * The delay is in seconds: 30 becomes 30000 ms, and 0 or a negative value becomes 1 ms.
     * Removing the runnable first keeps at most one reload pending.
     */
    private void scheduleReload(long delay) {
        removeCallbacks(reloadTask);
        postDelayed(reloadTask, delay > 0 ? TimeUnit.SECONDS.toMillis(delay) : 1);
    }

    public void load() {
        loadAd(null);
    }

    /**
     * A null adListener keeps any listener set earlier, which is how load() keeps the caller's
     * listener across reloads. internalListener is replaced on every call that passes the checks.
     */
    public void loadAd(AdListener adListener) {
        if (checkConfig() && !destroyed) {
            initListener();
            if (adListener != null) {
                this.listener = adListener;
            }
            loadNextNetwork();
        }
    }

    private void loadNextNetwork() {
        // The early return needs both flags, so a destroyed banner that is not loading goes on.
        if (destroyed && loading) {
            AdLog.debug(tag, "Destroyed");
            return;
        }

        // Past the last network (3 networks: currentPos 3) the cycle resets to 0 and loads nothing.
        if (this.currentPos >= adUnit.networkList.size()) {
            currentPos = 0;
            Logs.info(tag, "Nada más para cargar");
            return;
        }

        // The loop matches by order value, not by list index. If no network has order ==
        // currentPos, nothing loads and currentPos stays the same.
        for (Network network : adUnit.networkList) {
            if (network.order == currentPos) {
                // Incremented before the load starts, so the next call moves on to the following
                // order even if this network fails.
                this.currentPos++;
                AdLog.debug(tag, "currentPos " + currentPos + " SIZE " + adUnit.networkList.size());

                AdUnitUtils.trackLoad(adUnit, network, screenName, tag);
                AdLog.debug(tag, "Vamos a intentar cargar " + network.name + " en la pos " + network
                        .order);
                loadNetwork(network);
                break;
            }
        }
    }

    /**
     * Checks run in this order: id, remote config, ad unit lookup, enabled flag, network list,
     * banner size. A disabled unit is hidden without going through handleError, so it never
     * subscribes to EventHub.
     */
    private boolean checkConfig() {
        if (TextUtils.isEmpty(adUnitId)) {
            handleError("AdUnit no configurado. Revisa la integración", true);
            return false;

        } else {
            AdLog.debug(tag, "AdUnit Id: " + adUnitId);
        }

        appConfig = AdManager.getInstance().getAppConfig();
        if (appConfig == null) {
            handleError("No se pudo leer configuración remota", true);
            return false;
        }

        adUnit = AdUnitUtils.findAdUnit(adUnitId, appConfig.adUnitList);
        if (adUnit == null || adUnit.networkList == null) {
            handleError("La configuración del AdUnit es inválida", true);
            return false;
        }

        if (!adUnit.enabled) {
            setVisibility(GONE);
            return false;
        }

        AdLog.debug(tag, "AdUnit name: " + adUnit.name);

        List<Network> list = adUnit.networkList;
        if (list == null || list.size() == 0) {
            handleError("No se han configurado redes para este AdUnit", true);
            return false;
        }

        if (!adUnit.ad_size.equals(AdSize.Banner.getAdSize())) {
            handleError("El AdSize configurado no es banner", true);
            return false;
        }

        try {
            // Once the configuration is valid, the banner stops listening for the retry events
            // that handleError subscribed it to.
            if (EventHub.getInstance().isRegistered(this)) {
                EventHub.getInstance().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !destroyed;
    }

    /**
     * Returns true only when the network has an enabled API key and is not in AdManager's disabled
     * list. The two other branches differ only in what they log.
     */
    private boolean canLoadNetwork(String network) {
        ApiKey apiKey = AdUnitUtils.findApiKey(appConfig, network);
        if (apiKey != null && apiKey.enabled && !AdManager.getInstance().getDisabledNetworks().contains
                (network)) {
            AdLog.debug(tag, "loadNetwork " + network);
            return true;

        } else if (AdManager.getInstance().getDisabledNetworks().contains(network)) {
            AdLog.error(tag, "loadNetwork disabled by config for " + network);

        } else {
            AdLog.debug(tag, "loadNetwork inactive by AppConfig " + network);
        }

        return false;
    }

    /**
     * getLayoutParams() must be non-null, as it is when the view is inflated or added to a parent.
     * The height is set to 60dp before any loader runs.
     */
    private void loadNetwork(Network network) {
        if (loading) {
            return;
        }

        this.loading = true;

        getLayoutParams().height = Views.dpToPixel(60);
        boolean failed = false;
        // Native-as-banner is skipped on API 22 exactly, and Mobfox further down needs an API
        // above 22. On those versions both networks fall through to the final branch and count as
        // failed.
        if (network.name.equals(AdNetwork.AdmobNativeAsBanner.getNetworkName()) && network
                .enabled && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (canLoadNetwork(AdNetwork.AdmobNativeAsBanner.getNetworkName())) {
                // The native layout gets 65dp instead of the 60dp set above.
                getLayoutParams().height = Views.dpToPixel(65);
                new AdmobLoader(adUnitId).loadNativeBanner(getContext(), network.internalId, R.layout
                        .roller_admob_native_as_banner, this, cardBackgroundColor, cardTitleColor,
                        cardSubtitleColor, cardSummaryColor, 0, 0, internalListener);
            } else {
                failed = true;
            }

        } else if (network.name.equals(AdNetwork.Admob.getNetworkName()) && network.enabled) {
            if (canLoadNetwork(AdNetwork.Admob.getNetworkName())) {
                new AdmobLoader(adUnitId).loadBanner(getContext(), network.internalId, this, internalListener);
            } else {
                failed = true;
            }

        } else if (network.name.equals(AdNetwork.AppBrain.getNetworkName()) && network.enabled) {
            if (canLoadNetwork(AdNetwork.AppBrain.getNetworkName())) {
                new AppBrainLoader(adUnitId).loadBanner(getContext(), this, internalListener);
            } else {
                failed = true;
            }

        } else if (network.name.equals(AdNetwork.StartApp.getNetworkName()) && network.enabled) {
            if (canLoadNetwork(AdNetwork.StartApp.getNetworkName())) {
                new StartAppLoader(adUnitId).loadBanner(getContext(), this, internalListener);
            } else {
                failed = true;
            }

        } else if (network.name.equals(AdNetwork.Mobfox.getNetworkName()) && network.enabled &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (canLoadNetwork(AdNetwork.Mobfox.getNetworkName())) {
                new MobfoxLoader(adUnitId).loadBanner(getContext(), network.internalId, this,
                        internalListener);
            } else {
                failed = true;
            }

        } else {
            if (AdManager.isDebug()) {
                if (network.enabled) {
                    AdLog.debug(tag, "loadNetwork nothing for " + network.name);
                } else {
                    AdLog.debug(tag, "loadNetwork inactive " + network.name);
                }
            }

            failed = true;
        }

        // Failure is reported at once, on the caller's thread, through the same listener the
        // loaders use. loading stays true here.
        if (failed) {
            this.internalListener.onNetworkFailed(network.name);
        }
    }

    /**
     * With show false nothing is logged or hidden, but the banner still subscribes to EventHub.
     */
    private void handleError(String message, boolean show) {
        if (show) {
            AdLog.error(tag, message);
            setVisibility(GONE);
        }

        // Stay subscribed so a later event can retry loading
        try {
            if (!EventHub.getInstance().isRegistered(this)) {
                EventHub.getInstance().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            // Mobfox banners are stored as child view tags. They are released here, before
            // markDestroyed removes the children.
            for (int i = 0; i < getChildCount(); i++) {
                Object tag = getChildAt(i).getTag();
                if (tag instanceof MobfoxSDK.MFXBanner) {
                    AdLog.debug(this.tag, "Mob onDestroy. child " + i + " of " + getChildCount());
                    MobfoxSDK.releaseBanner((MobfoxSDK.MFXBanner) tag);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        markDestroyed(true);
    }

    @Override
    public void onDetachedFromWindow() {
        // Marking the banner destroyed makes later loadAd calls and checkConfig stop early.
        markDestroyed(true);
        super.onDetachedFromWindow();
    }

    /**
     * Also used with false during construction, where it likewise cancels any pending reload and
     * clears the children.
     */
    private void markDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
        AdLog.debug(tag, "onDestroy");

        try {
            removeCallbacks(reloadTask);
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for events posted to EventHub while handleError keeps the banner subscribed.
     */
    public void onEvent(AdEvent event) {
        try {
            if (!paused) {
                load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setTAG(String TAG) {
        this.tag = TAG;
    }

    public static boolean isDestroyed(Banner banner) {
        return banner.destroyed;
    }

    public static boolean isAutoReload(Banner banner) {
        return banner.autoReload;
    }

    public static String getLogTag(Banner banner) {
        return banner.tag;
    }

    public static AdListener getListener(Banner banner) {
        return banner.listener;
    }

    public static AdUnit getAdUnit(Banner banner) {
        return banner.adUnit;
    }

    /**
     * Returns the value passed in, not the earlier state.
     */
    public static boolean setLoading(Banner banner, boolean loading) {
        banner.loading = loading;
        return loading;
    }

    public static boolean setPaused(Banner banner, boolean paused) {
        banner.paused = paused;
        return paused;
    }

    public static void scheduleReload(Banner banner, long delay) {
        banner.scheduleReload(delay);
    }

    private void readAttributes(AttributeSet attrs) {
        // In the layout editor this returns at once, so tag stays null and visibility is left
        // unchanged.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            TypedArray custom = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable
                    .ElviRenViewStyle, 0, 0);
            try {
                adUnitId = custom.getString(R.styleable.ElviRenViewStyle_adUnitId);
                screenName = custom.getString(R.styleable.ElviRenViewStyle_screenName);
                // autoReload defaults to true only from XML; a banner built without attributes
                // keeps the field default, false.
                autoReload = custom.getBoolean(R.styleable.ElviRenViewStyle_autoReload, true);
                adTag = custom.getString(R.styleable.ElviRenViewStyle_adTag);

                // Colors without a set attribute stay 0, and that 0 is passed on to the native
                // loader.
                if (custom.hasValue(R.styleable.ElviRenViewStyle_cardBackgroundColor)) {
                    cardBackgroundColor = custom.getColor(R.styleable
                            .ElviRenViewStyle_cardBackgroundColor, ContextCompat.getColor
                            (getContext(), R.color.elviren_card_background));
                }

                if (custom.hasValue(R.styleable.ElviRenViewStyle_cardTitleColor)) {
                    cardTitleColor = custom.getColor(R.styleable.ElviRenViewStyle_cardTitleColor,
                            ContextCompat.getColor(getContext(), R.color.elviren_card_title_color));
                }

                if (custom.hasValue(R.styleable.ElviRenViewStyle_cardSubtitleColor)) {
                    cardSubtitleColor = custom.getColor(R.styleable
                            .ElviRenViewStyle_cardSubtitleColor, ContextCompat.getColor
                            (getContext(), R.color.elviren_card_subtitle_color));
                }

                if (custom.hasValue(R.styleable.ElviRenViewStyle_cardSummaryColor)) {
                    cardSummaryColor = custom.getColor(R.styleable.ElviRenViewStyle_cardSummaryColor,
                            ContextCompat.getColor(getContext(), R.color.elviren_card_summary_color));
                }

                if (Strings.isNull(adTag)) {
                    adTag = AdConstants.DEFAULT_AD_TAG;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                custom.recycle();
            }
        }

        // A timestamp suffix tells banners apart in logs.
        this.tag = "ADRBN-" + System.currentTimeMillis();
        AdLog.debug(this.tag, "ScreenName " + screenName);
        markDestroyed(false);
        // The banner starts hidden.
        setVisibility(GONE);
        centerContent();
    }

    private void initListener() {
        internalListener = new BannerCallback(this);
    }

    private void centerContent() {
        setGravity(Gravity.CENTER);
    }

    public void touchChildren() {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkChildren() {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
