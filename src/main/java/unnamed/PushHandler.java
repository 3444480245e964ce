package unnamed;

import android.app.Activity;

import com.android.utilities.Logs;

/**
 * Acts on a push's action. "url" opens the URL in extraData; "home" needs nothing here, as the
 * activity's onResume paints the news for it.
 */
public class PushHandler {
    public static void handle(Activity activity, String action, String actionId, String extraData, String ads) {
        Logs.verbose("PushHandler", "action=" + action + " id=" + actionId + " extra=" + extraData + " ads=" + ads);
        if ("url".equals(action))
            MovieActions.instance.openUrl(activity, extraData, true);
    }
}
