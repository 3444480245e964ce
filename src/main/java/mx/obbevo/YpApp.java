/*
 * Sets up app-wide services at startup in a fixed order. Vector drawable support is enabled when
 * the class loads, and AppInitializer is installed once the base context is attached. onCreate
 * then starts Firebase, the utilities library, ObdeLix, casting (only when the account allows it),
 * AdManager and downloads, and on API 26+ deletes three notification channels. The static cast
 * helpers report the result of isCastSupported.
 */
package mx.obbevo;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.BaseUtilitiesApplication;
import com.android.utilities.Strings;
import com.android.utilities.configuration.UtilitiesConfiguration;
import com.google.firebase.FirebaseApp;
import com.rulo.multicast.CastManager;

import mx.obbevo.downloadmanager.DownloadHelper;
import mx.obbevo.service.CastWebServer;
import mx.obdelix.ObdeLix;
import mx.obdelix.base.AppEndpoint;

import unnamed.AccountStatus;
import unnamed.AdManager;
import unnamed.AppInitializer;
import unnamed.PushChannels;
import unnamed.RollerEndpoints;

public class YpApp extends BaseUtilitiesApplication {
    public CastWebServer castServer;

    static {
        // Runs once when the class loads, before any activity inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static UtilitiesConfiguration createConfiguration(Context context) {
        return new UtilitiesConfiguration.Builder(context.getApplicationContext())
                .setPushChannels(PushChannels.getChannels())
                .setRollerEndpoint(RollerEndpoints.DEFAULT)
                .setDebugMode(false)
                .build();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already set.
        AppInitializer.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        // Must come before the channel cleanup below, which reads AndroidUtilities.context.
        AndroidUtilities.init(createConfiguration(this));
        ObdeLix.init(AppEndpoint.PV);

        if (AccountStatus.isCastAllowed()) {
            CastManager.init(this);
        }

        // Banner views read their remote config through AdManager.getInstance(), so this must run
        // before any banner loads.
        AdManager.init(getString(R.string.elviren_id));
        AdManager.getInstance().setTestMode(false);
        DownloadHelper.init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = AndroidUtilities.context.getSystemService(NotificationManager.class);
            if (nm != null) {
                // Channel ids are the MD5 of each name, as passed to Strings.md5.
                nm.deleteNotificationChannel(Strings.md5("Descargas activas"));
                nm.deleteNotificationChannel(Strings.md5("Actualizaciones"));
                nm.deleteNotificationChannel(Strings.md5("Cast"));
            }
        }
    }

    /**
     * Returns "1" when cast is unavailable and "0" otherwise.
     */
    public static String getCastFlag() {
        return isCastUnavailable() ? "1" : "0";
    }

    public static boolean isCastUnavailable() {
        return !isCastSupported();
    }

    public static boolean isCastSupported() {
        return false;
    }
}
