/*
 * Opens the premium pass screen and labels its status text active or inactive, checked against
 * PremiumUser once when the screen is created.
 */
package mx.obbevo.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import mx.obbevo.R;

import unnamed.PremiumUser;

/**
 * The YouPass screen: the premium pass and whether the user holds it.
 */
public class YpActivity extends AppCompatActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, YpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the status view is looked up, or findViewById returns
        // null.
        setContentView(R.layout.activity_youpass);
        ((TextView) findViewById(R.id.youpass_status)).setText(PremiumUser.isPremium() ? R.string.youpass_active : R.string.youpass_inactive);
    }
}
