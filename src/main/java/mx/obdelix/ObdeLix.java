/*
 * Fetches a remote JSON configuration in the background, keeps it in DiskCache under one key, and
 * reads it back to decide on a startup popup, endpoint overrides and host-to-IP mappings. init
 * must run first: it replaces the static instance, clears the parsed config and starts the fetch
 * thread, after which getInstance returns that instance; before it, getInstance throws. Every
 * reader goes through getConfig, which parses the cached text again on each call, so a reader
 * called before the download has been stored sees no config and falls back to its default or to
 * onPopupNotPainted. Endpoint overrides apply only while the configured max_app_version is above
 * the installed version code, and the popup only while its own max_app_version is.
 */
package mx.obdelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.utilities.Activities;
import com.android.utilities.Application;
import com.android.utilities.BuildCompat;
import com.android.utilities.DiskCache;
import com.android.utilities.Logs;
import com.android.utilities.Net;
import com.android.utilities.Threads;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.obdelix.base.AppEndpoint;
import mx.obdelix.listeners.OnSaveConfigErrorListener;
import mx.obdelix.listeners.RescuePopupListener;
import mx.obdelix.model.DnsEntry;
import mx.obdelix.model.RescueMessage;
import mx.obdelix.model.RescueResponse;

import unnamed.Dialog;
import unnamed.Dialog.DialogBuilder;
import unnamed.Dialog.OnButtonClickListener;
import unnamed.DialogAction;

public class ObdeLix {

    public static final String TAG = "ObdeLix";

    /**
     * Lifetime passed to DiskCache.put for the downloaded JSON: 30 * 60 = 1800. Once the entry
     * expires, the next init downloads again.
     */
    public int defaultCacheTime = 30 * 60;

    /**
     * Key shared by saveConfig, which writes the raw response, and getConfig, which reads it; both
     * must use the same key or readers never see the download.
     */
    public static final String CACHE_KEY = "ObdeLixData";

    public AppEndpoint appEndpoint;

    /**
     * Last successfully parsed response. getConfig keeps it when the cache is empty or unparsable,
     * so a value parsed once outlives cache expiry for this instance.
     */
    public RescueResponse config;

    /**
     * One Gson shared by every instance, used only to parse the cached JSON into RescueResponse.
     */
    public static Gson gson = new Gson();
    /**
     * Assigned only by init; each init call discards the previous instance together with its
     * parsed config.
     */
    public static ObdeLix instance;

    /**
     * Obtiene una instancia de la librería, la inicialización de la misma debe hacerce con {@link ObdeLix#init(AppEndpoint)}
     *
     * @return obtiene una instancia de la librería
     */
    public static ObdeLix getInstance() {
        // Without a prior init the caller gets a NullPointerException rather than a null return.
        if (instance != null) {
            return instance;
        }

        throw new NullPointerException("Debes iniciar la librería con getInstance( AppEndpoint appEndpoint )");
    }

    /**
     * Inicia el motor de la librería obdelix, AppEndpoint contiene los metodos mas utilizados para descargar el archivo JSON
     *
     * @param appEndpoint objeto {@link AppEndpoint}
     */
    public static void init(AppEndpoint appEndpoint) {
        init(appEndpoint, null);
    }

    /**
     * Builds a fresh instance and starts the background download. The listener is optional;
     * init(AppEndpoint) passes null, so no save callbacks are made in that case.
     */
    public static void init(AppEndpoint appEndpoint, OnSaveConfigErrorListener onSaveConfigErrorListener) {
        instance = new ObdeLix();
        instance.appEndpoint = appEndpoint;
        instance.config = null;
        // Returns at once: the download runs on its own thread, so config is not available right
        // after init.
        instance.saveConfig(onSaveConfigErrorListener);
    }

    /**
     * Runs on a new thread: downloads only when no cached text exists, stores the response, then
     * reports through the listener on the UI thread. When the cache already holds text, neither
     * listener method is called.
     */
    private void saveConfig(final OnSaveConfigErrorListener onSaveConfigErrorListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty or missing cache entry triggers the download; an entry still within
                    // its lifetime skips it, so repeated init calls do not fetch again.
                    if (TextUtils.isEmpty(DiskCache.get().getAsString(CACHE_KEY))) {
                        String urlbase = appEndpoint.getJsonEndpoint();
                        String querySeparator = "?";
                        // Adds a p parameter holding the current day and month formatted dd-MM,
                        // joined with '&' when the endpoint already contains '?' and with '?'
                        // otherwise; e.g. a base ending in "?v=2" gets "&p=" plus the day and
                        // month, a base with no query gets "?p=".
                        String url = urlbase + (urlbase.contains(querySeparator) ? "&" : querySeparator) + "p=" + (new SimpleDateFormat("dd-MM")).format(new Date());
                        Logs.verbose(TAG, "Url: " + url);
                        String response = Net.Get(url);
                        // The response is cached exactly as returned, without checking that it
                        // parses; bad JSON is only noticed later in getConfig, which then keeps
                        // the previous config.
                        DiskCache.get().put(CACHE_KEY, response, defaultCacheTime);
                        Logs.verbose(TAG, "Config saved");
                        if (onSaveConfigErrorListener != null) {
                            // The callback is posted to the UI thread and any exception it throws
                            // is swallowed there, so a failing listener cannot crash that thread.
                            Threads.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onSaveConfigErrorListener.onConfigurationSaved();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    } else {
                        Logs.verbose(TAG, "Config already saved");
                    }
                } catch (final Exception e) {
                    if (onSaveConfigErrorListener != null) {
                        Threads.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onSaveConfigErrorListener.onSaveConfigError(e);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Parses the cached JSON into the config field on every call. An empty cache or a parse error
     * leaves the field as it was, so the result is null until a first successful parse and
     * afterwards the last good value.
     */
    private RescueResponse getConfig() {
        String json = DiskCache.get().getAsString(CACHE_KEY);
        try {
            if (!TextUtils.isEmpty(json)) {
                config = gson.fromJson(json, RescueResponse.class);
            }
        } catch (Exception e) {
            Logs.verbose(TAG, "Exception read config");
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Muestra el popup de rescate si la configuración lo tiene habilitado
     *
     * @param activity                    actividad actual
     * @param onRescuePopUpResultListener listener listener
     */
    public void checkForRescuePopUp(final Activity activity, final RescuePopupListener onRescuePopUpResultListener) {
        // Any exception while reading the config or building and showing the dialog ends in
        // onPopUpError, reported only while the activity is still alive.
        try {
            RescueResponse config = getConfig();
            Logs.verbose(TAG, "config not null");
            // Each level of the parsed response is null-checked because any of them may be absent
            // from the JSON; a missing level is reported as not painted.
            if (config != null && config.config != null && config.config.rescue_popup != null) {
                Logs.verbose(TAG, "config not null");
                final RescueMessage pop = config.config.rescue_popup;
                Logs.verbose(TAG, "pop.max_app_version " + pop.max_app_version);
                // The popup needs enabled set, a live activity and pop.max_app_version strictly
                // above the installed version code; e.g. max 120 shows it for version 115 but not
                // for version 120.
                if (pop.enabled && !Activities.isDestroyed(activity) && pop.max_app_version > Application.getVersionCode()) {
                    // On API 17 and later a destroyed activity ends here with onPopupPainted and
                    // no dialog shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                        onRescuePopUpResultListener.onPopupPainted();
                        return;
                    }
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setTitle(pop.title);
                    builder.setCancelable(pop.cancelable);
                    // The dismiss listener, and so onPopupCancelled, is only set up for a
                    // cancelable popup.
                    if (pop.cancelable)
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onRescuePopUpResultListener.onPopupCancelled();
                            }
                        });
                    builder.setMessage(pop.message);
                    // Botón positivo
                    if (!TextUtils.isEmpty(pop.ok_button)) {
                        // The label is set first; a click handler is attached only when an action
                        // string exists, so a button without an action gets no handler from this
                        // code.
                        builder.setPositiveButton(pop.ok_button);

                        if (!TextUtils.isEmpty(pop.ok_button_action)) {
                            builder.setPositiveButton(new OnButtonClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                    // With help text, a second non-cancelable dialog shows it and
                                    // only its OK button passes the action to onPositive; without
                                    // help text the action is passed at once. If the activity is
                                    // destroyed by then, nothing is delivered.
                                    if (!TextUtils.isEmpty(pop.ok_button_help)) {
                                        if (BuildCompat.getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                                            return;
                                        }
                                        new DialogBuilder(activity).setMessage(pop.ok_button_help)
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok)
                                                .setOnButtonClickListener(new OnButtonClickListener() {
                                                    @Override
                                                    public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                                        onRescuePopUpResultListener.onPositive(pop.ok_button_action);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        onRescuePopUpResultListener.onPositive(pop.ok_button_action);
                                    }
                                }
                            });
                        }
                    }
                    // Botón negativo
                    if (!TextUtils.isEmpty(pop.cancel_button)) {
                        // Same pattern as the positive button: label, optional handler, optional
                        // help dialog, and finally onNegative with cancel_button_action.
                        builder.setNegativeButton(pop.cancel_button);
                        if (!TextUtils.isEmpty(pop.cancel_button_action)) {
                            builder.setNegativeButton(new OnButtonClickListener() {
                                @Override
                                public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                    if (!TextUtils.isEmpty(pop.cancel_button_help)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                                            return;
                                        }
                                        new DialogBuilder(activity).setMessage(pop.cancel_button_help)
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok)
                                                .setOnButtonClickListener(new OnButtonClickListener() {
                                                    @Override
                                                    public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                                        onRescuePopUpResultListener.onNegative(pop.cancel_button_action);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        onRescuePopUpResultListener.onNegative(pop.cancel_button_action);
                                    }
                                }
                            });
                        }
                    }
                    // Botón neutral
                    if (!TextUtils.isEmpty(pop.neutral_button)) {
                        // Same pattern again, ending in onNeutral with neutral_button_action.
                        builder.setNeutralButton(pop.neutral_button);
                        if (!TextUtils.isEmpty(pop.neutral_button_action)) {
                            builder.setNeutralButton(new OnButtonClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                    if (!TextUtils.isEmpty(pop.neutral_button_help)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                                            return;
                                        }
                                        new DialogBuilder(activity).setMessage(pop.neutral_button_help)
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok)
                                                .setOnButtonClickListener(new OnButtonClickListener() {
                                                    @Override
                                                    public void onClick(@NonNull Dialog dialog, @NonNull DialogAction action) {
                                                        onRescuePopUpResultListener.onNeutral(pop.neutral_button_action);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        onRescuePopUpResultListener.onNeutral(pop.neutral_button_action);
                                    }
                                }
                            });
                        }
                    }
                    // If the activity was destroyed while the dialog was built, nothing is shown
                    // and no listener method is called at all.
                    if (!Activities.isDestroyed(activity)) {
                        builder.show();
                        onRescuePopUpResultListener.onPopupPainted();
                    }

                } else {
                    // Reached when the popup is disabled, the activity is gone or the app version
                    // is not below max_app_version; reported only for a live activity.
                    if (!Activities.isDestroyed(activity))
                        onRescuePopUpResultListener.onPopupNotPainted();
                }

            } else {
                if (!Activities.isDestroyed(activity))
                    onRescuePopUpResultListener.onPopupNotPainted();
            }

        } catch (Exception e) {
            if (!Activities.isDestroyed(activity))
                onRescuePopUpResultListener.onPopUpError();
        }
    }

    /**
     * Returns config.endpoint instead of defaultEndpoint when it is non-empty, differs from the
     * default after trimming both, and config.max_app_version exceeds the version code. E.g.
     * default "A", endpoint "B", max 200: version 150 gets "B", version 200 gets "A". Any
     * exception, including a null defaultEndpoint reaching trim, returns defaultEndpoint
     * unchanged.
     */
    public String getApiEndpoint(String defaultEndpoint) {
        try {
            RescueResponse config = getConfig();
            if (config != null && config.config != null && !TextUtils.isEmpty(config.config.endpoint) && !config.config.endpoint.trim().equals(defaultEndpoint.trim()) && config.config.max_app_version > Application.getVersionCode()) {
                defaultEndpoint = config.config.endpoint;
            }
        } catch (Exception ignored) {
        }
        return defaultEndpoint;
    }

    /**
     * Same rule as getApiEndpoint, applied to config.update_manager and the same config-level
     * max_app_version.
     */
    public String getUpdateManagerEndpoint(String defaultEndpoint) {
        try {
            RescueResponse config = getConfig();
            if (config != null && config.config != null && !TextUtils.isEmpty(config.config.update_manager) && !config.config.update_manager.trim().equals(defaultEndpoint.trim()) && config.config.max_app_version > Application.getVersionCode()) {
                defaultEndpoint = config.config.update_manager;
            }
        } catch (Exception ignored) {
        }
        return defaultEndpoint;
    }

    /**
     * Same rule as getApiEndpoint, applied to config.hard_trick.
     */
    public String getHardTrickEndpoint(String defaultEndpoint) {
        try {
            RescueResponse config = getConfig();
            if (config != null && config.config != null && !TextUtils.isEmpty(config.config.hard_trick) && !config.config.hard_trick.trim().equals(defaultEndpoint.trim()) && config.config.max_app_version > Application.getVersionCode()) {
                defaultEndpoint = config.config.hard_trick;
            }
        } catch (Exception ignored) {
        }
        return defaultEndpoint;
    }

    /**
     * Looks up host in config.dns with both sides trimmed; the first exact match returns its ip. A
     * null config or list, no match, or any exception returns defaultDns.
     */
    public String getIpByHost(String host, String defaultDns) {
        try {
            RescueResponse config = getConfig();
            if (config != null && config.dns != null) {
                for (DnsEntry item : config.dns) {
                    // An entry with a null host throws here, and the catch returns defaultDns
                    // without checking the remaining entries.
                    if (item.host.trim().equals(host.trim())) {
                        return item.ip;
                    }
                }
                // Subdominios del servicio usan la IP del dominio principal
                if (host.trim().contains("pvapiservice.com")) {
                    Logs.verbose("DNS", host + " contains pvapiservice.com");
                    // Runs only after the exact pass found nothing, and returns the ip of the
                    // first entry naming the bare domain.
                    for (DnsEntry item : config.dns) {
                        if (item.host.trim().equals("pvapiservice.com")) {
                            return item.ip;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return defaultDns;
    }
}
