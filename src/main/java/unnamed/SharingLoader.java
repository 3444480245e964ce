package unnamed;

import mx.obbevo.activities.MainActivity;

/**
 * The menu data: the menu is rebuilt from the account state, then the sharing message is asked for.
 */
public class SharingLoader {
    public final MainActivity activity;

    public SharingLoader(MainActivity activity) {
        this.activity = activity;
    }

    public void load() {
        activity.runOnUiThread(activity::supportInvalidateOptionsMenu);
        MainActivity.startSharingMessageRequest(activity);
    }
}
