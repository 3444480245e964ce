/*
 * Static helpers for the download feature: checking a URL in the background, formatting the ETA
 * and speed text used in notifications, and reading the download directory and source from
 * preferences.
 */
package mx.obbevo.downloadmanager;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Preferences;
import com.android.utilities.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import mx.obbevo.R;

import unnamed.UrlCheckCallback;

public class DownloadUtils {

    public static void checkUrlAsync(String url, HashMap<String, String> headers, final UrlCheckCallback callback) {

        new UrlCheckThread(url, headers, callback).start();
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, which uses the hours string;
     * 45,000 ms gives 0 hours and 0 minutes, so the seconds string shows 45.
     */
    public static String formatEta(long etaInMilliSeconds) {

        if (etaInMilliSeconds < 0) {
            return "";
        }

        long hours, minutes, seconds;
        long secToMilli = 1000;
        long minToMilli = 60 * secToMilli;
        long hrsToMilli = 60 * minToMilli;


        hours = (etaInMilliSeconds / hrsToMilli);
        minutes = ((etaInMilliSeconds - hours * hrsToMilli) / minToMilli);
        seconds = ((etaInMilliSeconds - hours * hrsToMilli - minutes * minToMilli) / secToMilli);

        if (hours > 0) {
            return AndroidUtilities.context.getString(R.string.download_eta_hrs, hours, minutes, (int) seconds);
        } else if (minutes > 0) {
            return AndroidUtilities.context.getString(R.string.download_eta_min, minutes, (int) seconds);
        } else {
            return AndroidUtilities.context.getString(R.string.download_eta_sec, (int) seconds);
        }
    }


    /**
     * Uses the saved directory, or the default storage directory when none is saved, and creates
     * it if it does not exist yet.
     */
    public static String getDownloadDirectory() {
        File directory = new File(Preferences.readSharedPreference("download_directory", DownloadUtils.getDefaultDirectory()));
        if (!directory.exists()) {

            directory.mkdir();
        }

        return directory.getAbsolutePath();
    }

    public static String getDefaultDirectory() {
        return Storage.getStorageDirectory("PlayViewDownload").getAbsolutePath();
    }

    /**
     * Defaults to "yp" when the setting was never saved, so isYpSource is true until the user
     * picks another source.
     */
    public static String getDownloadSource() {

        return Preferences.readSharedPreference("settings_download_manager", "yp");

    }

    public static Boolean isYpSource() {

        return DownloadUtils.getDownloadSource().equals("yp");

    }

    /**
     * Uses decimal units (1000, not 1024). Example: 2,500,000 B/s gives the MB string with "2.5";
     * 800 B/s falls through to the raw byte count.
     */
    public static String formatSpeed(long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) {
            return "";
        }
        double kb = downloadedBytesPerSecond / 1000d;
        double mb = kb / 1000d;
        final DecimalFormat decimalFormat = new DecimalFormat(".##");
        String speedText;
        if (mb >= 1) {
            speedText = AndroidUtilities.context.getString(R.string.download_speed_mb, decimalFormat.format(mb));
        } else if (kb >= 1) {
            speedText = AndroidUtilities.context.getString(R.string.download_speed_kb, decimalFormat.format(kb));
        } else {
            speedText = AndroidUtilities.context.getString(R.string.download_speed_bytes, downloadedBytesPerSecond);
        }
        return speedText;

    }
}
