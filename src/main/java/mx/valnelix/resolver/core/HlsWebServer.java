/*
 * Local NanoHTTPD proxy for one HLS stream. getFinalUrl stores a UrlResult and returns a /htproxy/
 * link to this server. serve answers the playlist request by fetching the upstream playlist with
 * the stored headers. It treats every other /htproxy/ path as a segment whose URL is built from
 * extraParams templates. Each proxied request restarts a timer that runs ServerTimeoutTask with
 * this server, and stop cancels that timer.
 */
package mx.valnelix.resolver.core;

import android.net.Uri;

import com.android.utilities.HttpUtils;
import com.android.utilities.Logs;
import com.android.utilities.Net;

import fi.iki.elonen.NanoHTTPD;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ServerTimeoutTask;

public class HlsWebServer extends NanoHTTPD {

    public static final String TAG = "HlsWebServer";
    /**
     * Port asked for at construction; 0 lets the system pick one, so getListeningPort gives the
     * real port.
     */
    public int port = 0;
    public Timer timer;
    public TimerTask timerTask;

    public UrlResult urlResult;

    private Response get404() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", "<h1>No encontrado</h1>El recurso no se encuentra disponible");
    }

    private Response get500() {
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "<h1>500 Internal Server Error</h1>No se ha podido procesar la request");
    }

    public static HlsWebServer getInstance(int port) {
        return new HlsWebServer(port);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public String getFinalUrl(UrlResult urlResult) {
        this.urlResult = urlResult;
        return "http://" + HttpUtils.getLocalIpAddress(true) + ":" + getListeningPort() + "/htproxy/?url=" + Uri.encode(this.urlResult.hls_url);
    }

    public HlsWebServer(int port) {
        super(port);
        this.port = port;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (session.getUri().contains("/htproxy/")) {
                // Restarting the timer reads urlResult.extraParams. If either is missing, the
                // exception reaches the outer catch and a 500 is returned.
                waitServer("serve");
                if (urlResult != null) {
                    HashMap<String, String> headers = new HashMap<>();
                    if (urlResult.headers != null) {

                        headers = urlResult.headers;
                    }
                    if (session.getParameters() != null && session.getParameters().containsKey("url")) {
                        // Only the playlist request carries url. Both sides are decoded and have
                        // "#proxy" removed, so an encoded or tagged copy of hls_url still matches;
                        // any other url gets 404.
                        String filtered = Uri.decode(session.getParameters().get("url").get(0)).replace("#proxy", "");
                        if (urlResult.hls_url == null || !filtered.equals(Uri.decode(urlResult.hls_url).replace("#proxy", ""))) {
                            return get404();
                        }
                        Response response = newFixedLengthResponse(Response.Status.OK, "application/x-mpegURL", Net.Get(filtered, headers));
                        response.addHeader("Access-Control-Allow-Origin", "*");
                        return response;
                    }
                    // Any other path is a segment name, rewritten by each replaces entry in
                    // HashMap iteration order.
                    String ts = session.getUri().replace("/htproxy/", "").trim();
                    if (urlResult.replaces != null && urlResult.replaces.size() > 0) {
                        for (Map.Entry<String, String> entry : urlResult.replaces.entrySet()) {
                            ts = ts.replace(entry.getKey(), entry.getValue());
                        }
                    }
                    String tsUrl = urlResult.extraParams.get("tsBaseUrl")
                            .replace("__TS__", ts)
                            .replace("__PARAMS__", urlResult.extraParams.get("tsParams"));
                    try {
                        URL url = new URL(Net.route(tsUrl));
                        URLConnection c = url.openConnection();
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            c.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                        // Streams the upstream body in chunks rather than reading it all first;
                        // the stored headers were set on the connection above.
                        Response response = newChunkedResponse(Response.Status.OK, "video/mp2t", c.getInputStream());
                        response.addHeader("Access-Control-Allow-Origin", "*");
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return get500();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return get500();
        }
        return get404();
    }

    public void startServer() {
        // Restarts only when the server is not started or not bound (port -1). It then polls
        // wasStarted every 100 ms and logs an error on each poll after 2500 ms.
        if (!wasStarted() || getListeningPort() == -1) {
            getInstance(port);
            final long tmillis = System.currentTimeMillis();
            try {
                stop();
                start();
                Thread.sleep(100);
                while (!wasStarted()) {
                    Thread.sleep(100);
                    if ((System.currentTimeMillis() - tmillis) > 2500) {
                        Logs.error(TAG, "could not start server");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        // The timer is cancelled first, so no further timeout task is scheduled once the server
        // stops.
        stopTimer();
        super.stop();
        Logs.error(TAG, "STOP");
    }

    public void waitServer(String from) {
        Logs.info(TAG, "waitServer [" + from + "]");
        stopTimer();

        timerTask = new ServerTimeoutTask(this);
        timer = new Timer();
        // Seconds are multiplied by 1000 in int arithmetic: "30" gives 30000 ms. That value is
        // both the first delay and the repeat period, so the task runs only after that long with
        // no request.
        long timeoutMillis = Integer.parseInt(urlResult.extraParams.get("serverTimeOutInSeconds")) * 1000;
        timer.schedule(timerTask, timeoutMillis, timeoutMillis);
    }
}
