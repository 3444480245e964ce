// Stand-in for the analytics service: no analytics backend is served here. It only records the
// screens tracked, in order.
package unnamed;

import android.app.Activity;

import com.android.utilities.Logs;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    public static final List<String> screens = new ArrayList<>();

    public static void trackScreen(Activity activity, String screenName) {
        screens.add(screenName);
        Logs.verbose("Analytics", activity.getClass().getSimpleName() + ": " + screenName);
    }
}
