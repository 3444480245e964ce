package unnamed;

/**
 * The state of one download in the download engine.
 */
public enum DownloadStatus {
    NONE, ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, REMOVED, DELETED, CANCELLED
}
