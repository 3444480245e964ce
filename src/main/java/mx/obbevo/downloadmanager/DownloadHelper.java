package mx.obbevo.downloadmanager;

import com.tonyodev.fetch2.Fetch;

/**
 * Sets the download engine going when the app starts, with DownloadNotifier as its listener.
 */
public class DownloadHelper {

    public static void init() {
        Fetch.getInstance().addListener(DownloadNotifier.getInstance());
    }
}
