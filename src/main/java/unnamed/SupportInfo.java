package unnamed;

import android.os.Build;

import com.android.utilities.Application;
import com.android.utilities.Logs;

/**
 * Support data: the debug text users send with a contact email, and error reports.
 */
public class SupportInfo {

    public static String getDebugInfo() {
        return "App: " + Application.getPackageName() + " (" + Application.getVersionCode() + ")\r\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\r\n"
                + "Dispositivo: " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void report(ErrorReport report) {
        Logs.error("SupportInfo", report.source + ": " + report.id + "\r\n" + getDebugInfo());
    }
}
