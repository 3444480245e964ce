package unnamed;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/**
 * Receives every state change of the downloads in the download engine.
 */
public interface DownloadListener {
    void onAdded(@NonNullParam Download download);

    void onQueued(@NonNullParam Download download, boolean waitingOnNetwork);

    void onWaitingNetwork(@NonNullParam Download download);

    void onStarted(@NonNullParam Download download, @NonNullParam List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    void onBlockUpdated(@NonNullParam Download download, @NonNullParam DownloadBlock downloadBlock, int totalBlocks);

    void onProgress(@NonNullParam Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(@NonNullParam Download download);

    void onResumed(@NonNullParam Download download);

    void onCompleted(@NonNullParam Download download);

    void onError(@NonNullParam Download download, @NonNullParam DownloadError error, @NullableParam Throwable throwable);

    void onDeleted(@NonNullParam Download download);

    void onRefreshed(@NonNullParam Download download);

    void onUpdated(@NonNullParam Download download);
}
