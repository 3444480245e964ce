package mx.obbevo.downloadmanager;

import com.tonyodev.fetch2.Download;

/**
 * One state change of a download, posted through EventDispatcher. eta and speed are only set by
 * progress events (-1 and 0 otherwise).
 */
public class DownloadEvent {
    public final Download download;
    public final String eventName;
    public final long eta;
    public final long downloadedBytesPerSecond;

    public DownloadEvent(Download download, String eventName) {
        this(download, eventName, -1, 0);
    }

    public DownloadEvent(Download download, String eventName, long eta, long downloadedBytesPerSecond) {
        this.download = download;
        this.eventName = eventName;
        this.eta = eta;
        this.downloadedBytesPerSecond = downloadedBytesPerSecond;
    }
}
