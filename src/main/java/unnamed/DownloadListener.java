/*
 * Callback interface with one method per state change of a download, each given the fetch2
 * Download it concerns. Failures come through onError with the app's DownloadError and a throwable
 * that may be null.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/**
 * Receives every state change of the downloads in the download engine.
 */
public interface DownloadListener {
    void onAdded(@NonNull Download download);

    void onQueued(@NonNull Download download, boolean waitingOnNetwork);

    void onWaitingNetwork(@NonNull Download download);

    void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    void onBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int totalBlocks);

    /**
     * Called again and again while bytes arrive, with the estimated time left in milliseconds and
     * the current speed in bytes per second.
     */
    void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(@NonNull Download download);

    void onResumed(@NonNull Download download);

    void onCompleted(@NonNull Download download);

    void onError(@NonNull Download download, @NonNull DownloadError error, @Nullable Throwable throwable);

    void onDeleted(@NonNull Download download);

    void onRefreshed(@NonNull Download download);

    void onUpdated(@NonNull Download download);
}
