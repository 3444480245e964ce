package unnamed;

/**
 * Claves de caché y acciones de los broadcasts del update manager (declaradas en el manifest para StatusReceiver).
 */
public class CacheKeys {

    public static String updateCacheKey() {
        return "update_manager_dialog_shown";
    }

    public static String actionDownloadCompleted() {
        return "mx.midavel.DOWNLOAD_COMPLETED";
    }

    public static String actionDownloadStarted() {
        return "mx.midavel.DOWNLOAD_STARTED";
    }

    public static String actionDownloadFailed() {
        return "mx.midavel.DOWNLOAD_FAILED";
    }

    public static String actionUninstallPackage() {
        return "mx.midavel.UNINSTALL_PACKAGE";
    }

    public static String actionNoUpdate() {
        return "mx.midavel.NO_UPDATE";
    }
}
