/*
 * Static bridge from a MovieServer to the resolver. resolveUrl parses the server's source string
 * with SourceParser and gives it, with the listener, to a new ProviderResolver. The other two
 * methods return a stored field or a fixed text.
 */
package mx.obbevo.videoproviders;

import android.app.Activity;

import mx.valnelix.resolver.interfaces.OnGetUrlListener;

import unnamed.MovieServer;
import unnamed.ProviderResolver;
import unnamed.SourceParser;

public class VideoProviderHelper {

    public static void resolveUrl(Activity activity, MovieServer movieServer, OnGetUrlListener onGetUrlListener) {
        new ProviderResolver().getUrl(activity, SourceParser.parse(movieServer.source), onGetUrlListener);
    }

    public static String getSourceUrl(MovieServer movieServer) {
        return movieServer.sourceUrl;
    }

    public static String getMimeType(MovieServer movieServer, boolean referenceObtained) {
        return referenceObtained ? "video/mp4" : ".mp4";
    }
}
