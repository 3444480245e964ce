/*
 * Background thread that checks whether a URL is reachable with the given headers, then hands the
 * result, URL and headers to the callback on the UI thread.
 */
package mx.obbevo.downloadmanager;

import com.android.utilities.Net;
import com.android.utilities.Threads;

import java.util.HashMap;

import unnamed.UrlCheckCallback;

public final class UrlCheckThread extends Thread {

    public final String url;
    public final HashMap headers;
    public final UrlCheckCallback callback;

    public UrlCheckThread(String url, HashMap headers, UrlCheckCallback callback) {
        this.url = url;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The network check blocks only this thread; with a null callback the result is dropped.
        final boolean alive = Net.isUrlAlive(url, headers);
        if (callback != null) {
            Threads.runOnUiThread(() -> {
                callback.onUrlChecked(alive, url, headers);
            });
        }
    }
}
