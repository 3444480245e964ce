package unnamed;

import mx.obdelix.ObdeLix;

/**
 * Direcciones remotas de la app.
 */
public class UrlProvider {

    public static final String UPDATE_JSON_URL = "https://pv.streamhost.example/update/update.json";

    // The rescue configuration can move the update JSON once ObdeLix is initialised.
    public static String getJsonUrl() {
        return ObdeLix.instance != null ? ObdeLix.getInstance().getUpdateManagerEndpoint(UPDATE_JSON_URL) : UPDATE_JSON_URL;
    }
}
