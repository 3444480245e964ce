/*
 * Shows an update prompt built from the cached update info. onCreate fills the title, notes and
 * button labels from Version.getUpdateJsonOffline, then starts a background thread that replaces
 * updateInfo with the online copy when one arrives. The install button opens the installer intent
 * for the apk held by the UpdateInstaller singleton. The help button either starts an apk download
 * or opens the help url. Back, the home arrow and the close menu item all go through
 * closeUpdateWindow, which relies on updateInfo having been set by onCreate.
 */
package mx.midavel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.utilities.DiskCache;
import com.android.utilities.Logs;
import com.android.utilities.Strings;

import mx.midavel.R;
import mx.midavel.model.Version;

import unnamed.ApkDownloadHelper;
import unnamed.AppIntents;
import unnamed.CacheKeys;
import unnamed.UpdateScreenListener;
import unnamed.UpdateInstaller;

public class UpdateManagerActivity
  extends AppCompatActivity
  implements View.OnClickListener, UpdateScreenListener
{
  /**
   * Singleton that supplies the apk file for the install intent; set in onCreate.
   */
  public UpdateInstaller updateManager;
  public Button helpButton;
  public Button installButton;
  /**
   * Read on the UI thread but reassigned from the background thread started in onCreate, so a
   * later click may see either the cached or the online info.
   */
  public Version updateInfo;
  
  // A mandatory update closes the whole application instead of only this window
  private void closeUpdateWindow()
  {
    // If updateInfo is still null because onCreate failed before loading it, the field access
    // throws and the catch exits the application.
    try
    {
      Logs.error("UpdateManager", "Mandatory Window: " + this.updateInfo.isMandatoryUpdate);
      // Only the value 1 counts as mandatory; any other value just finishes this activity.
      if (this.updateInfo.isMandatoryUpdate == 1) {
        AppIntents.exitApplication();
      } else {
        finish();
      }
    }
    catch (Exception e)
    {
      AppIntents.exitApplication();
    }
  }
  
  @Override
  public void showManualInstallHelp(int reason)
  {
    // The reason code is ignored, so every reason shows the same dialog.
    UpdateManagerManualInstallActivity.showInstallFailureDialog(this);
  }
  
  @Override
  public void onBackPressed()
  {
    closeUpdateWindow();
    // Runs after closeUpdateWindow, so finish or the exit request is already issued before the
    // default back handling.
    super.onBackPressed();
  }
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.installButton)
    {
      startActivity(AppIntents.installApkIntent(this.updateManager.getApkFile()));
    }
    else if (id == R.id.helpButton)
    {
      // The comparison ignores case through toLowerCase; the label is non-null here because the
      // listener is only attached when a label exists.
      if (this.updateInfo.helpButtonLabel.toLowerCase().equals("descarga manual"))
      {
        // Re-reads the cached info instead of using updateInfo, and passes this activity as both
        // the context and the UpdateScreenListener.
        ApkDownloadHelper.downloadApk(this, Version.getUpdateJsonOffline(false).apkUrl, this);
      }
      else
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // helpButtonUrl must parse as a URI; ACTION_VIEW lets the system pick the app that handles
        // it.
        intent.setData(Uri.parse(this.updateInfo.helpButtonUrl));
        startActivity(intent);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Any exception during setup is only printed, leaving the activity open with whatever views
    // were already configured.
    try
    {
      setContentView(R.layout.layout_up_man_dialog);
      getSupportActionBar().setTitle(R.string.app_name);
      this.updateManager = UpdateInstaller.getInstance();
      this.updateInfo = Version.getUpdateJsonOffline(false);
      
      this.installButton = findViewById(R.id.installButton);
      this.installButton.setOnClickListener(this);
      this.installButton.setText(this.updateInfo.okButtonLabel);
      
      this.helpButton = findViewById(R.id.helpButton);
      // With no label the help button is hidden, so the help branch of onClick never sees a null
      // label.
      if (!Strings.isNull(this.updateInfo.helpButtonLabel))
      {
        this.helpButton.setOnClickListener(this);
        this.helpButton.setText(this.updateInfo.helpButtonLabel);
      }
      else
      {
        this.helpButton.setVisibility(View.GONE);
      }
      TextView textView = findViewById(R.id.updateTitle);
      textView.setText(this.updateInfo.popupTitle);
      textView = findViewById(R.id.updateNotes);
      textView.setText(this.updateInfo.popupContent);
      
      // Stores false under the update cache key, passing 86400 as the third argument, before the
      // online refresh starts.
      DiskCache.get().put(CacheKeys.updateCacheKey(), false, 86400);
      new Thread(() ->
        {
          try
          {
            // Offline the fetch gives null: keep the cached info
            Version online = Version.getUpdateJsonOnline();
            // Only a non-null result replaces the cached info; exceptions from the fetch are
            // swallowed.
            if (online != null) updateInfo = online;
          }
          catch (Exception e) {}
        })
        
        .start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.up_man_menu_update, menu);
    // updateInfo is null when onCreate threw before loading it, and the menu then keeps its
    // default close title.
    if (this.updateInfo != null) {
      menu.findItem(R.id.close).setTitle(this.updateInfo.cancelButtonLabel);
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Any item other than home or close falls through to the default handling.
    if ((item.getItemId() != android.R.id.home) && (item.getItemId() != R.id.close)) {
      return super.onOptionsItemSelected(item);
    }
    closeUpdateWindow();
    // Returns false even though the close was handled here.
    return false;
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
