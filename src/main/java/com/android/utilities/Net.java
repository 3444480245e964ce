/*
 * Fetches URLs over HttpURLConnection. Each request first passes through route, which can send any
 * non-local host through one base URL set by a system property; open then applies timeouts and
 * headers. Get reads a 2xx body as UTF-8 text and throws otherwise. isUrlAlive only checks the
 * status and turns every failure into false. Each connection is disconnected when its call ends.
 */
package com.android.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Net {

    /**
     * With the system property utilities.route set (e.g. http://127.0.0.1:8765), a url on any
     * host other than 127.0.0.1 or localhost becomes route/host/path?query; else it is unchanged.
     */
    public static String route(String url) {
        String route = java.lang.System.getProperty("utilities.route");
        if (route == null || route.isEmpty())
            return url;
        try {
            URL parsed = new URL(url);
            String host = parsed.getHost();
            // An empty host, as in a file: url, is also left unchanged.
            if (host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost"))
                return url;
            return route.replaceAll("/+$", "") + "/" + host + parsed.getPath()
                    + (parsed.getQuery() != null ? "?" + parsed.getQuery() : "");
        } catch (MalformedURLException e) {
            return url;
        }
    }

    private static HttpURLConnection open(String url, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
        // 15 s to connect and 30 s between reads; a timeout surfaces as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        return connection;
    }

    public static String Get(String url) throws IOException {
        return Get(url, null);
    }

    /**
     * The body of a GET as text; an answer outside 2xx throws.
     */
    public static String Get(String url, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url, headers);
        try {
            // getResponseCode sends the request. A status outside 200–299 becomes an IOException
            // naming the code and the url as the caller gave it, before routing.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299)
                throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * True when the url answers with a status below 400.
     */
    public static boolean isUrlAlive(String url, HashMap<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, headers);
            return connection.getResponseCode() < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
