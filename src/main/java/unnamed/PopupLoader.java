/*
 * Fetches the pop-up list from the API as JSON and shows each entry as its own OK dialog on the
 * given activity. load performs the network request and passes any failure to its caller.
 */
package unnamed;

import com.android.utilities.Net;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import mx.obbevo.R;
import mx.obbevo.activities.MainActivity;

/**
 * Fetches the API's pop-up messages and shows each as a dialog.
 */
public class PopupLoader {
    public static class Popup {
        public String title;
        public String message;
    }

    public final MainActivity activity;

    public PopupLoader(MainActivity activity) {
        this.activity = activity;
    }

    public ArrayList<Popup> load() throws Exception {
        return new Gson().fromJson(Net.Get(AccountStatus.api("popups")), new TypeToken<ArrayList<Popup>>() {}.getType());
    }

    public void show(ArrayList<Popup> popups) {
        // A null list (which Gson returns for an empty body) or a finishing activity shows
        // nothing.
        if (popups == null || activity.isFinishing())
            return;
        for (Popup popup : popups) {
            Dialog.DialogBuilder db = DialogFactory.createBuilder(activity);
            db.setTitle(popup.title);
            db.setMessage(popup.message);
            db.setPositiveButton(activity.getString(R.string.ok));
            db.showDialog();
        }
    }
}
