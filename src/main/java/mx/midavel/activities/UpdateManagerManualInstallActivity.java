/*
 * Helps the user install the update by hand. One button downloads the apk through
 * ApkDownloadHelper, or starts the installer once UpdateInstaller reports it downloaded; another
 * opens storage settings. showInstallFailureDialog is static so UpdateManagerActivity can reuse
 * it, and it offers to open the apk url in a browser or copy it to the clipboard. Both dialog
 * actions get the url from fetchApkUrl, which answers at once from the cached update info or later
 * on the UI thread after an online fetch.
 */
package mx.midavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.android.utilities.Activities;
import com.android.utilities.Clipboard;
import com.android.utilities.SimpleToast;
import com.android.utilities.Strings;
import com.android.utilities.Threads;

import mx.midavel.R;
import mx.midavel.model.Version;

import unnamed.ApkDownloadHelper;
import unnamed.AppIntents;
import unnamed.UpdateScreenListener;
import unnamed.Dialog;
import unnamed.UpdateInstaller;

public class UpdateManagerManualInstallActivity
  extends AppCompatActivity
  implements UpdateScreenListener, View.OnClickListener
{
  public static void showInstallFailureDialog(Activity activity)
  {
    // No dialog is built for an activity that is already destroyed.
    if (Activities.isDestroyed(activity)) {
      return;
    }
    try {
    	// The dialog is built and shown on the UI thread, so callers on other threads can use this
    	// method.
    	Threads.runOnUiThread(() -> {
			Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
			builder.title("Tenemos un problema");
			builder.content("No hemos podido realizar la descarga del apk. Podemos abrir la url del apk en el navegador o puedes hacerlo tu mismo. Si usas un navegador con pestañas como Chrome debes cerrar antes todas las pestañas porque sino no descargará. También puedes copiar la url del apk al portapapeles, pegarla en el navegador, descargar e instalar. Te ofrecemos todas las opciones!");
			builder.positiveText("Lanzar navegador");
			builder.onPositive((dialog, action) -> {
                  SimpleToast.showCenterLong("Un momento por favor");
                  // The callback may run now or later; if the online fetch yields no url it never
                  // runs, and the user sees only the waiting toast.
                  fetchApkUrl(apkUrl ->
                  {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(apkUrl));
                    activity.startActivity(intent);
                  });
            });
			builder.negativeText("Copiar la url al portapapeles");
			builder.onNegative((dialog, action) -> {
                  SimpleToast.showCenterLong("Un momento por favor");
                  fetchApkUrl(apkUrl ->
                  {
                    Clipboard.copyText(apkUrl);
                    SimpleToast.showShort("¡Copiada al portapapeles!");
                  });
              });
                // If showing fails and the activity has been destroyed meanwhile, the activity is
                // finished; the exception is printed either way.
                try { builder.show();
            } catch (Exception e) { if (Activities.isDestroyed(activity)) {
                activity.finish();
            }
                e.printStackTrace(); }
    	});
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }
  
  @Override
  public void showManualInstallHelp(int reason)
  {
    // The reason code is ignored; every reason shows the same failure dialog.
    showInstallFailureDialog(this);
  }
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.storageSettings) {
      startActivity(AppIntents.storageSettingsIntent());
    } else if (id == R.id.installButton) {
    	try {
    		// Before the apk is downloaded the button starts a download; afterwards it opens the
    		// installer for the stored file.
    		if (!UpdateInstaller.getInstance().isApkDownloaded()) {
    			ApkDownloadHelper.downloadApk(this, Version.getUpdateJsonOffline(false).apkUrl, this);
    		} else {
    			startActivity(AppIntents.installApkIntent(UpdateInstaller.getInstance().getApkFile()));
    		}
    	}
    	catch (Exception ex) {
    		// Any failure, including a null cached update info, falls back to the failure dialog;
    		// if that call throws, the same call is made once more.
    		try {
    			showInstallFailureDialog(this);
    		} catch (Exception ignore) {
    			showInstallFailureDialog(this);
    		}
    	}
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_up_man_help_install);
    getSupportActionBar().setTitle(R.string.UpdateManagerManualInstallActivityToolbarTitle);
    // When the apk is already on disk the label changes to install; otherwise the layout's default
    // label stays.
    if (UpdateInstaller.getInstance().isApkDownloaded()) {
      ((Button)findViewById(R.id.installButton)).setText("Instalar");
    }
    findViewById(R.id.installButton).setOnClickListener(this);
    findViewById(R.id.storageSettings).setOnClickListener(this);
  }
  
  // Uses the cached update info when it has an apk url, otherwise fetches it in the background
  public static void fetchApkUrl(UrlCallback callback) {
    // getUpdateJsonOffline is called up to three times; the synchronous path needs cached info
    // whose apkUrl passes Strings.isNull.
    if ((Version.getUpdateJsonOffline(false) != null) && (!Strings.isNull(Version.getUpdateJsonOffline(false).apkUrl)))
    {
      callback.onUrlReady(Version.getUpdateJsonOffline(false).apkUrl);
    }
    else
    {
      // The online fetch runs through Threads.run and the result is posted back with
      // Threads.runOnUiThread, so callbacks can touch views.
      Threads.run(() ->
        {
          Version updateJson = Version.getUpdateJsonOnline();
          if (updateJson != null && !Strings.isNull(updateJson.apkUrl)) Threads.runOnUiThread(() -> callback.onUrlReady(updateJson.apkUrl));
        });
    }
  }
  
  /**
   * Receives the apk url from fetchApkUrl; it arrives on the UI thread when it comes from the
   * online fetch.
   */
  public interface UrlCallback
  {
    void onUrlReady(String apkUrl);
  }

	/**
	 * UpdateScreenListener callbacks that have no behavior in this activity.
	 */
	@Override
	public void onDialogShown() {

	}

	@Override
	public void onDialogHidden() {

	}

    @Override
    public void onMessageAccepted(String title) {

    }

    @Override
    public void onMessageRejected(String title) {

    }
}
