package unnamed;

import android.view.View;

import mx.elviren.views.Banner;

/**
 * Listener of one Banner load: a failed network moves on to the next one; a loaded one shows the
 * banner and, with autoReload, schedules the next load after the unit's refresh time.
 */
public class BannerCallback implements AdListener {
    private final Banner banner;

    public BannerCallback(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void onNetworkLoaded(String networkName) {
        Banner.setLoading(banner, false);
        if (Banner.isDestroyed(banner)) return;
        AdLog.debug(Banner.getLogTag(banner), "Cargado " + networkName);
        banner.setVisibility(View.VISIBLE);
        AdListener listener = Banner.getListener(banner);
        if (listener != null) listener.onNetworkLoaded(networkName);
        if (Banner.isAutoReload(banner)) {
            Banner.scheduleReload(banner, Banner.getAdUnit(banner).refreshTime);
        }
    }

    @Override
    public void onNetworkFailed(String networkName) {
        Banner.setLoading(banner, false);
        AdLog.debug(Banner.getLogTag(banner), "Falló " + networkName);
        AdListener listener = Banner.getListener(banner);
        if (listener != null) listener.onNetworkFailed(networkName);
        if (!Banner.isDestroyed(banner)) banner.load();
    }
}
