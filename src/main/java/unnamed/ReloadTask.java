package unnamed;

import mx.elviren.views.Banner;

/**
 * Scheduled reload of a Banner. A banner not on screen is paused (it ignores AdEvents) and waits
 * another refresh period.
 */
public class ReloadTask implements Runnable {
    private final Banner banner;

    public ReloadTask(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (Banner.isDestroyed(banner)) return;
        if (Banner.setPaused(banner, !banner.isShown())) {
            Banner.scheduleReload(banner, Banner.getAdUnit(banner).refreshTime);
        } else {
            banner.load();
        }
    }
}
