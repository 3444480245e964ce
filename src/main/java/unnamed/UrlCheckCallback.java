package unnamed;

import java.util.HashMap;

/**
 * Receives the result of DownloadUtils.checkUrlAsync on the main thread.
 */
public interface UrlCheckCallback {
    void onUrlChecked(boolean alive, String url, HashMap headers);
}
