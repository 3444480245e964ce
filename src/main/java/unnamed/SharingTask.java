/*
 * Thread whose run calls the loader's load, so the menu refresh and the sharing request start off
 * the calling thread only when start() is used.
 */
package unnamed;

import mx.obbevo.activities.MainActivity;

/**
 * Runs the SharingLoader off the main thread.
 */
public class SharingTask extends Thread {
    public final MainActivity activity;
    public final SharingLoader loader;

    public SharingTask(MainActivity activity, SharingLoader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.load();
    }
}
