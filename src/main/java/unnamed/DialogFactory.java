/*
 * Hands out a new, empty Dialog.DialogBuilder bound to the activity.
 */
package unnamed;

import android.app.Activity;

public class DialogFactory {
    public static Dialog.DialogBuilder createBuilder(Activity activity) {
        return new Dialog.DialogBuilder(activity);
    }
}
