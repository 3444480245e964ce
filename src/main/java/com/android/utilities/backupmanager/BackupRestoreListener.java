/*
 * Receives a restore's outcome; BackupManager invokes it on the UI thread.
 */
package com.android.utilities.backupmanager;

public interface BackupRestoreListener {
    void onRestoreCompleted();
    void onRestoreFailed(Exception exception);
}
