/*
 * Stand-in for the remote hosts the app names (rescue config, update JSON and APK, ad config,
 * the app's API, posters...): one local HTTP server on 127.0.0.1. Requests arrive routed as
 * /<host>/<path> (see com.android.utilities.Net.route). Static files come from
 * <stubs.root>/<host>/<path> (stubs.root defaults to stubs/host); the app API (.../api/<call>) is
 * answered from <stubs.root>/api-data.json, filtered by the request's parameters.
 */
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class StubHost {
    private static final Pattern API = Pattern.compile("^(?:/[^/]+)?/api/(\\w+)/?$");
    private final NanoHTTPD server;

    private StubHost(int port) {
        server = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return answer(session.getUri(), session.getParameters());
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
                }
            }
        };
    }

    public static StubHost start(int port) {
        StubHost host = new StubHost(port);
        try {
            host.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return host;
    }

    public int getPort() {
        return server.getListeningPort();
    }

    public void stop() {
        server.stop();
    }

    static File root() {
        return new File(System.getProperty("stubs.root", "stubs/host"));
    }

    NanoHTTPD.Response answer(String uri, Map<String, List<String>> params) throws Exception {
        File file = new File(root(), uri);
        if (file.isFile() && file.getCanonicalPath().startsWith(root().getCanonicalPath()))
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime(file.getName()), new FileInputStream(file), file.length());
        Matcher m = API.matcher(uri);
        JsonElement body = m.matches() ? api(m.group(1), params) : null;
        if (body == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found: " + uri);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", body.toString());
    }

    /** The app API: the answer is built from the data file by the request, null when unknown. */
    static JsonElement api(String call, Map<String, List<String>> params) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(root(), "api-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!call.matches("news|category|search|movie"))
            return call.matches("popups|sharing|adlist") ? data.get(call) : null;
        String lang = param(params, "lang");
        JsonArray movies = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject().deepCopy();
            boolean news = movie.has("news") && movie.remove("news").getAsBoolean();
            JsonElement langs = movie.remove("langs");
            if (!lang.isEmpty() && langs != null && !langs.getAsJsonArray().contains(new JsonPrimitive(lang)))
                continue;
            String title = movie.get("title").getAsString().toLowerCase();
            switch (call) {
                case "news":
                    if (news) movies.add(movie);
                    break;
                case "category":
                    if (movie.get("category").getAsString().equalsIgnoreCase(param(params, "category"))) movies.add(movie);
                    break;
                case "search":
                    if (!param(params, "query").isEmpty() && title.contains(param(params, "query").toLowerCase())) movies.add(movie);
                    break;
                default:
                    if (movie.get("id").getAsString().equals(param(params, "id"))) return movie;
                    break;
            }
        }
        if (call.equals("movie"))
            return null;
        if (!call.equals("news"))
            return movies;
        JsonObject answer = new JsonObject();
        answer.add("live_event", data.get("live_event"));
        answer.add("movies", movies);
        return answer;
    }

    static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0).trim();
    }

    static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "apk": return "application/vnd.android.package-archive";
            case "mp4": return "video/mp4";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "html": case "htm": return "text/html";
            case "js": return "application/javascript";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws Exception {
        StubHost host = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        java.lang.System.out.println("StubHost on http://127.0.0.1:" + host.getPort() + " serving " + root().getAbsolutePath());
        Thread.currentThread().join();
    }
}
