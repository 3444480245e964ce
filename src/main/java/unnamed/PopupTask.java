package unnamed;

import com.android.utilities.Logs;

import java.util.ArrayList;

import mx.obbevo.activities.MainActivity;

/**
 * Loads the pop-up messages off the main thread, shows them on it, then starts the menu data load.
 */
public class PopupTask extends Thread {
    public final MainActivity activity;
    public final PopupLoader loader;

    public PopupTask(MainActivity activity, PopupLoader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            ArrayList<PopupLoader.Popup> popups = loader.load();
            activity.runOnUiThread(() -> loader.show(popups));
        } catch (Exception e) {
            Logs.verbose("PopupTask", Logs.exceptionToString(e));
        }
        MainActivity.startMenuDataLoad(activity);
    }
}
