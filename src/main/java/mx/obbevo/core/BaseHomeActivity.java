package mx.obbevo.core;

import android.support.v7.app.AppCompatActivity;

import mx.midavel.activities.UpdateManagerManualInstallActivity;
import unnamed.UpdateScreenListener;

/** The shared base of the home (drawer) activity; it answers the update manager's callbacks. */
public abstract class BaseHomeActivity extends AppCompatActivity implements UpdateScreenListener {

    @Override
    public void showManualInstallHelp(int reason) {
        UpdateManagerManualInstallActivity.showInstallFailureDialog(this);
    }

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
