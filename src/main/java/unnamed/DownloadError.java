/*
 * Names download failure codes: the app's own two reasons hold 2000 and 2001, and getReasonString
 * turns any int reason into a constant-style name, checking the enum first, then DownloadManager's
 * error and pause codes, then an HTTP status range.
 */
package unnamed;

import android.app.DownloadManager;

/**
 * Errores propios de una descarga; getReasonString nombra también los códigos COLUMN_REASON de DownloadManager.
 */
public enum DownloadError {
    ERROR_EXCEPTION(2000),
    ERROR_MANY_RETRIES(2001);

    private final int reason;

    DownloadError(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Examples: 2001 gives "ERROR_MANY_RETRIES", 404 reaches the default and gives "HTTP_404", and
     * 700 gives "UNKNOWN_700".
     */
    public static String getReasonString(int reason) {
        // The enum is searched before the switch, so its names win should a code ever equal a
        // DownloadManager constant.
        for (DownloadError e : values()) {
            if (e.reason == reason) return e.name();
        }
        switch (reason) {
            case DownloadManager.ERROR_CANNOT_RESUME: return "ERROR_CANNOT_RESUME";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND: return "ERROR_DEVICE_NOT_FOUND";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS: return "ERROR_FILE_ALREADY_EXISTS";
            case DownloadManager.ERROR_FILE_ERROR: return "ERROR_FILE_ERROR";
            case DownloadManager.ERROR_HTTP_DATA_ERROR: return "ERROR_HTTP_DATA_ERROR";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE: return "ERROR_INSUFFICIENT_SPACE";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS: return "ERROR_TOO_MANY_REDIRECTS";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE: return "ERROR_UNHANDLED_HTTP_CODE";
            case DownloadManager.ERROR_UNKNOWN: return "ERROR_UNKNOWN";
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI: return "PAUSED_QUEUED_FOR_WIFI";
            case DownloadManager.PAUSED_UNKNOWN: return "PAUSED_UNKNOWN";
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK: return "PAUSED_WAITING_FOR_NETWORK";
            case DownloadManager.PAUSED_WAITING_TO_RETRY: return "PAUSED_WAITING_TO_RETRY";
            // Anything unmatched from 400 to 599 is named as an HTTP status, everything else as
            // unknown.
            default: return reason >= 400 && reason < 600 ? "HTTP_" + reason : "UNKNOWN_" + reason;
        }
    }
}
