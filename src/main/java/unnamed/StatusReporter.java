package unnamed;

import android.text.TextUtils;

import com.android.utilities.Net;

import java.util.HashMap;

/**
 * Tras un fallo de descarga comprueba si el apk alternativo responde y se lo pasa al callback.
 */
public class StatusReporter {

    public void report(String alternateApkUrl, StatusCallback callback) {
        callback.onChecked(alternateApkUrl, !TextUtils.isEmpty(alternateApkUrl) && Net.isUrlAlive(alternateApkUrl, new HashMap<>()));
    }
}
