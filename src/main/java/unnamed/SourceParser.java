package unnamed;

import com.google.gson.Gson;

import mx.valnelix.resolver.core.UrlResult;

/** Reads a movie server's source: a UrlResult in JSON. Null when it is not one. */
public class SourceParser {
    public static UrlResult parse(String source) {
        try {
            return new Gson().fromJson(source, UrlResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
