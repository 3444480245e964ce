/*
 * Receives a backup's outcome; BackupManager invokes it on the UI thread.
 */
package com.android.utilities.backupmanager;

public interface BackupListener {
    void onBackupCompleted();
    void onBackupFailed(Exception exception);
}
