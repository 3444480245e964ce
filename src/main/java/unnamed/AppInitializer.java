package unnamed;

import android.content.Context;

import mx.valnelix.resolver.extractors.yte.utils.ContextUtils;

/**
 * Early application hook, run from attachBaseContext before onCreate.
 */
public class AppInitializer {
    public static void install(Context context) {
        ContextUtils.init(context);
    }
}
