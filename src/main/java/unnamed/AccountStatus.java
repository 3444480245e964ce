// Account state is a sign-in service that is not served here: this plain stand-in keeps the
// session flags in memory (set them directly for runs and tests). The server calls below are real
// requests to the app's API.
package unnamed;

import android.net.Uri;

import com.android.utilities.Net;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import mx.obbevo.activities.CrossAppAdvertisingActivity;
import mx.obdelix.ObdeLix;

public class AccountStatus {
    public static final String API = "https://pv.streamhost.example/api/";
    public static boolean loggedIn = true;
    public static boolean blocked = false;
    public static boolean youPassEnabled = true;
    public static boolean castAllowed = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isYouPassEnabled() {
        return youPassEnabled;
    }

    public static boolean isCastAllowed() {
        return castAllowed;
    }

    /** The API base, moved by the rescue configuration once ObdeLix is initialised. */
    public static String api(String path) {
        return (ObdeLix.instance != null ? ObdeLix.getInstance().getApiEndpoint(API) : API) + path;
    }

    public static SharingMessage fetchSharingMessage() throws Exception {
        return new Gson().fromJson(Net.Get(api("sharing")), SharingMessage.class);
    }

    public static Movie fetchMovie(String id, String lang) throws Exception {
        return new Gson().fromJson(Net.Get(api("movie?id=" + Uri.encode(id) + "&lang=" + Uri.encode(lang))), Movie.class);
    }

    public static ArrayList<CrossAppAdvertisingActivity.App> fetchAdList() throws Exception {
        return new Gson().fromJson(Net.Get(api("adlist")), new TypeToken<ArrayList<CrossAppAdvertisingActivity.App>>() {}.getType());
    }
}
