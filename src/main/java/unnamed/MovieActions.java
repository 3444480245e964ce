/*
 * Navigation helper. Four methods just start an activity. openUrl picks either the system browser
 * or the in-app WebViewActivity. openMovie picks a link, resolves it through VideoProviderHelper
 * and hands the playable URL to any app that can show it. Resolution answers through an
 * OnGetUrlListener, whose toasts are posted through runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.utilities.Logs;
import com.android.utilities.SimpleToast;

import mx.obbevo.activities.CrossAppAdvertisingActivity;
import mx.obbevo.activities.DownloadManagerActivity;
import mx.obbevo.activities.ProfileActivity;
import mx.obbevo.activities.SettingsActivity;
import mx.obbevo.activities.WebViewActivity;
import mx.obbevo.videoproviders.VideoProviderHelper;
import mx.valnelix.resolver.core.UrlResult;
import mx.valnelix.resolver.interfaces.OnGetUrlListener;

/**
 * Navigation from the home screen to the app's screens, to URLs and to playing a movie.
 */
public class MovieActions {
    /**
     * Shared instance; the class holds no state, so one object serves every caller.
     */
    public static final MovieActions instance = new MovieActions();

    /** Opens the URL in the browser when external, else inside the app. */
    public void openUrl(Activity activity, String url, boolean external) {
        // With no activity able to handle the intent, startActivity throws; the error is only
        // logged and nothing opens.
        try {
            activity.startActivity(external ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    : new Intent(activity, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url));
        } catch (Exception e) {
            Logs.error("MovieActions", "openUrl " + url + ": " + Logs.exceptionToString(e));
        }
    }

    public void openCrossAppAdvertising(Activity activity) {
        activity.startActivity(new Intent(activity, CrossAppAdvertisingActivity.class));
    }

    public void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void openDownloads(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadManagerActivity.class));
    }

    public void openProfile(Activity activity) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }

    /** Resolves the given link of the movie (null: its first link) and opens it for playing. */
    public void openMovie(Activity activity, Movie movie, MovieServer server) {
        // An explicit server wins. Otherwise the movie's first link is used. A null or empty
        // servers list means there is no link at all.
        final MovieServer link = server != null ? server : (movie.servers != null && !movie.servers.isEmpty() ? movie.servers.get(0) : null);
        if (link == null) {
            SimpleToast.showShort("No hay enlaces disponibles");
            return;
        }
        VideoProviderHelper.resolveUrl(activity, link, new OnGetUrlListener() {
            @Override
            public void onGetRealUrl(UrlResult result, String id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The data is the resolved finalUrl, while the type is derived from the chosen
                // link rather than from the result.
                intent.setDataAndType(Uri.parse(result.finalUrl), VideoProviderHelper.getMimeType(link, true));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // With no installed player, startActivity throws. The toast goes through
                    // runOnUiThread so it shows on the UI thread whichever thread called back.
                    activity.runOnUiThread(() -> SimpleToast.showShort("No hay un reproductor para abrir el video"));
                }
            }

            @Override
            public void onNoInternetConnectionError() {
                activity.runOnUiThread(() -> SimpleToast.showShort("Sin conexión a internet"));
            }

            @Override
            public void onGetUrlError(String message, String id) {
                activity.runOnUiThread(() -> SimpleToast.showShort("No se pudo abrir el enlace"));
            }
        });
    }
}
