/*
 * Reacts to the update flow's broadcasts for download started, completed, failed, no update and
 * package to uninstall, plus the system's package-added event, and passes each one to the listener
 * registered on the UpdateInstaller singleton. When no listener is set, a completed download
 * instead posts a notification and may show the update dialog, gated by a cached flag. When an
 * added package matches the package parsed from the downloaded APK, it clears the notification,
 * launches that package and finishes the update.
 */
package mx.midavel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.utilities.DiskCache;
import com.android.utilities.Logs;

import java.io.File;

import mx.midavel.model.Version;

import unnamed.ApkParser;
import unnamed.AppIntents;
import unnamed.CacheKeys;
import unnamed.NotificationConfig;
import unnamed.PushManager;
import unnamed.UpdateInstaller;

/**
 * Se recibe notificaciones del estado del download (descarga en proceso, descarga terminada, error de descarga) e instalación (instalación exitosa, error de instalación).
 */
public class StatusReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null) {
			String action = intent.getAction();
			// Actions outside this set are ignored, so a new status action must be added both here
			// and as a branch below.
			if (action.equals(CacheKeys.actionDownloadCompleted()) ||
					action.equals(CacheKeys.actionDownloadStarted()) ||
					action.equals(CacheKeys.actionDownloadFailed()) ||
					action.equals(CacheKeys.actionUninstallPackage()) ||
					action.equals(CacheKeys.actionNoUpdate()) ||
					action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				UpdateInstaller u = UpdateInstaller.getInstance();
				u.log("StatusReceiver.onReceive action " + action);
				if (action.equals(CacheKeys.actionDownloadCompleted())) {
					if (u.getListener() != null) {
						u.getListener().onDownloadCompleted(u.getApkPath());
						// Stores the dialog flag as false for 60 * 60 * 24 * 15 = 1,296,000
						// seconds (15 days), so the fallback dialog stays hidden after a listener
						// has handled completion.
						DiskCache.get().put(u.getDialogCacheKey(), false, 60 * 60 * 24 * 15);
					} else {
						PushManager.notifyDownloaded(new NotificationConfig.Builder()
								.build());
						// Defaults to true when no flag is cached, so the dialog appears on the
						// first completion and not again until the 15-day entry expires.
						if (DiskCache.get().getAsBoolean(u.getDialogCacheKey(), true)) {
							AppIntents.showUpdateDialog();
							DiskCache.get().put(u.getDialogCacheKey(), false, 60 * 60 * 24 * 15);
							Logs.error("UpdateManDialog", "Puedo mostrar");
						} else {
							Logs.error("UpdateManDialog", "Falta todavía");
						}
					}
				} else if (action.equals(CacheKeys.actionUninstallPackage())) {
					if (u.getListener() != null) {
						// Reads only the cached update JSON, since false disables the network
						// fallback; the package is passed on only when it is set and is not this
						// app itself.
						Version v = Version.getUpdateJsonOffline(false);
						if (v != null && !TextUtils.isEmpty(v.packageToUninstall) && !v.packageToUninstall.equals(context.getPackageName())) {
							u.getListener().onUninstallPackage(v.packageToUninstall);
						}
					}
				} else if (action.equals(CacheKeys.actionDownloadStarted())) {
					if (u.getListener() != null) {
						u.getListener().onDownloadStarted();
					}
				} else if (action.equals(CacheKeys.actionNoUpdate())) {
					if (u.getListener() != null) {
						u.getListener().onNoUpdate();
					}
				} else if (action.equals(CacheKeys.actionDownloadFailed())) {
					if (u.getListener() != null) {
						// Relies on the intent carrying extras; UpdateService's failure broadcast
						// puts the reason code under "reason".
						u.getListener().onDownloadFailed(intent.getExtras().getInt("reason"));
					}
				} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
					if (intent.getData() != null && intent.getData().getEncodedSchemeSpecificPart() != null) {
						String packageName;
						try {
							packageName = intent.getData().getEncodedSchemeSpecificPart();
							File apkFile = new File(u.getApkPath());
							if (apkFile.exists()) {
								// Only an install whose package name equals the one parsed from
								// the downloaded APK counts, so unrelated installs do nothing.
								if (ApkParser.getPackageInfo(u.getApkPath()).packageName.equals(packageName)) {
									PushManager.clear(new NotificationConfig.Builder()
											.build());
									try {
										PushManager.launch(new NotificationConfig.Builder()
												.build(), packageName);
									} catch (Exception ex) {
										try {
											// Fallback when PushManager cannot launch the package:
											// start the package's launch intent directly.
											context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
										} catch (Exception ex2) {
											ex2.printStackTrace();
										}
									}
									AppIntents.finishUpdate();
								}
							}
						} catch (Exception ex) {
							Logs.logException(ex);
						}
					}
				}
			}
		}
	}
}
