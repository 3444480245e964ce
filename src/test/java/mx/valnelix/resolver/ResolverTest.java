/*
 * Robolectric tests for the resolver's WebView link catching (WebViewProvider, JsWebView), the HLS
 * proxy HlsWebServer, VideoProviderHelper resolving a MovieServer, the Dialogs helpers and a few
 * models. The WebViews under test are reached through web(), which takes the newest child of the
 * activity's decor view. Page requests are fed in by calling the WebViewClient's
 * shouldInterceptRequest through intercept(), and timed behaviour is driven by advancing the main
 * looper's clock with idle(ms). Every result lands in got through Ret or local listeners, and
 * tests assert the exact order of those entries.
 */
package mx.valnelix.resolver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.*;

import fi.iki.elonen.NanoHTTPD;
import mx.obbevo.videoproviders.VideoProviderHelper;
import mx.valnelix.resolver.core.*;
import mx.valnelix.resolver.core.WebViewProvider;
import mx.valnelix.resolver.core.base.Dialogs;
import mx.valnelix.resolver.core.base.SecureChromeClient;
import mx.valnelix.resolver.core.music.model.SongSearchResultItem;
import mx.valnelix.resolver.core.music.model.SongSearchResults;
import mx.valnelix.resolver.extractors.yte.utils.ContextUtils;
import mx.valnelix.resolver.interfaces.OnGetUrlListener;
import mx.valnelix.resolver.interfaces.ReturnInterface;
import testing.TestHost;
import unnamed.MovieServer;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
    /**
     * One list per test collects every result, and assertions compare whole prefixes or sublists
     * of it by position.
     */
    final List<String> got = new ArrayList<>();
    Activity activity;

    /**
     * returnResult is ignored. JavaScript results get the "js:" prefix, so an entry without it
     * came through onReturnFromWebViewProvider, including the "error" entries the tests expect
     * when no link is found in time.
     */
    class Ret implements ReturnInterface {
        public void returnResult(UrlResult r) {}
        @JavascriptInterface public void onReturnFromWebView(String html) { got.add("js:" + html); }
        public void onReturnFromWebViewProvider(Activity a, String url) { got.add(url); }
    }

    @BeforeClass public static void host() { TestHost.start(); }

    @Before public void setUp() { activity = Robolectric.buildActivity(Activity.class).setup().get(); }

    WebView web() {
        ViewGroup d = (ViewGroup) activity.getWindow().getDecorView();
        // The providers attach their WebView as the last decor child. After the view is destroyed
        // that child is something else, so web() == null shows the view was removed.
        View v = d.getChildAt(d.getChildCount() - 1);
        return v instanceof WebView ? (WebView) v : null;
    }

    /**
     * idleFor moves the fake clock forward and runs the tasks due in that span, so long timeouts
     * fire at once.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static WebResourceResponse intercept(WebView w, String url) {
        // Builds a plain sub-resource GET with no headers and hands it to the client, as a WebView
        // would for each resource the page loads.
        return shadowOf(w).getWebViewClient().shouldInterceptRequest(w, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    static ConsoleMessage log(String m) { return new ConsoleMessage(m, "", 1, ConsoleMessage.MessageLevel.LOG); }

    @Test
    public void catchesLinkInPage() throws Exception {
        // The patterns are "master" and ".m3u8". index.m3u8, which holds only one of them, is
        // skipped, and master.m3u8 is caught. URLs containing "ads." are blocked.
        WebViewProvider.getUrl(activity, "http://s/1", new HashMap<>(), "UA", new String[]{"master", ".m3u8"}, false, null, new Ret(), false, new String[]{"ads."}, "T");
        WebView w = web();
        assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("/1") && w.getVisibility() == View.INVISIBLE);
        // A blocked URL is answered with an empty body, so the first read already returns -1.
        assertEquals(-1, intercept(w, "http://ads.x/a.js").getData().read());
        intercept(w, "http://c/index.m3u8");
        intercept(w, "http://c/master.m3u8");
        // Catching the link destroys the WebView and takes it off the window.
        assertTrue(shadowOf(w).wasDestroyCalled() && web() == null);
        // After 61 s of clock time the caught link is still the only entry, so no timeout result
        // follows a success.
        idle(61000);
        assertEquals(List.of("http://c/master.m3u8"), got);

        WebViewProvider.getUrlWithRepetitions(activity, View.INVISIBLE, "http://s/2", null, new String[]{".m3u8"}, false, null, new Ret(), false, null, "T", true, 2, 5);
        // w is kept here because web() returns the newer view once the second call attaches its
        // own.
        w = web();
        WebViewProvider.getUrlWithRepetitions(activity, View.INVISIBLE, "http://s/3", null, new String[]{".m3u8"}, false, null, new Ret(), false, null, "T", true, 1, 5);
        // Both matches go to the first page only. The test expects its second match, b.m3u8, to be
        // returned (repetition count 2), and the other call, which sees no match, to give "error"
        // within 5 s.
        intercept(w, "http://c/a.m3u8");
        intercept(w, "http://c/b.m3u8");
        idle(5000);
        assertEquals(List.of("http://c/master.m3u8", "http://c/b.m3u8", "error"), got);

        WebViewProvider.getDesiredUrl(activity, "http://s/4", "http://r/", "console.log(v.src)", new String[]{".mp4"}, new Ret(), false, null, "T");
        w = web();
        assertEquals("http://r/", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        // Robolectric's WebView loads nothing, so page-finished is signalled by hand, and the
        // injected script is checked as the last evaluated JavaScript.
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://s/4");
        assertEquals("console.log(v.src)", shadowOf(w).getLastEvaluatedJavascript());
        shadowOf(w).getWebChromeClient().onConsoleMessage(log("http://c/v.mp4"));
        // A console message that matches ".mp4" is returned as the link, as the fourth entry after
        // the three above.
        assertEquals("http://c/v.mp4", got.get(3));
    }

    @Test
    public void runsJavaScriptInPage() {
        // The test starts from the default options and overrides the page, the script and the URL
        // part after which the script runs.
        HashMap<String, Object> o = JsWebView.getDefaultOptions();
        o.put("url", "http://s/p");
        o.put("javascript", "HTJS.onReturnFromWebView(document.title)");
        o.put("load_javascript_when_this_url_was_loaded", "/p");
        Ret r = new Ret();
        WebView w = JsWebView.start(activity, o, r);
        HashMap<String, Object> o2 = new HashMap<>(o);
        o2.put("use_console", true);
        o2.put("destroy_on_evaluate", false);
        // The second view reports through the console, stays after evaluating, and loads its "url"
        // string as HTML.
        o2.put("load_as_html", true);
        o2.put("url", "<p>x</p>");
        WebView w2 = JsWebView.start(activity, o2, r);
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://s/q");
        assertNull(shadowOf(w).getLastEvaluatedJavascript());
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://s/p");
        assertEquals(o.get("javascript"), shadowOf(w).getLastEvaluatedJavascript());
        ((ReturnInterface) shadowOf(w).getJavascriptInterface("HTJS")).onReturnFromWebView("Title");
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // Once the evaluation callback fires, the first view is destroyed and the second view
        // becomes the last decor child.
        assertTrue(shadowOf(w).wasDestroyCalled() && web() == w2);

        assertEquals("<p>x</p>", shadowOf(w2).getLastLoadData().data);
        shadowOf(w2).getWebChromeClient().onConsoleMessage(log("42"));
        idle(61000);
        // The console value arrives as "js:42", and one "error" follows after 61 s of clock time.
        assertEquals(List.of("js:Title", "js:42", "error"), got);

        for (String v : new String[]{"\"ab\"", "null"}) {
            WebViewProvider.evaluateSimpleJs(activity, "f()", (text, error) -> got.add(text + error));
            // The evaluating WebView is created by a posted task, so idle(0) runs it before web()
            // is read.
            idle(0);
            shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue(v);
        }
        // A JSON string result is unquoted to "ab" with error false, and "null" gives "no result"
        // with error true.
        assertEquals(List.of("abfalse", "no resulttrue"), got.subList(3, 5));
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Returns the body on 200, otherwise the status code as text, so failures compare as "404"
        // or "500".
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes()) : "" + c.getResponseCode();
    }

    @Test
    public void hlsProxy() throws Exception {
        NanoHTTPD origin = new NanoHTTPD("127.0.0.1", 0) {
            public Response serve(IHTTPSession s) {
                // NanoHTTPD lower-cases header names. A request without a query yields null here,
                // so the playlist key ends in "?null".
                String q = s.getHeaders().get("x-key") + s.getUri() + "?" + s.getQueryParameterString();
                String body = q.equals("k/i.m3u8?null") ? "#EXTM3U\nseg_1.ts\n" : q.equals("k/part_1.ts?t=9") ? "TS1" : null;
                return newFixedLengthResponse(body == null ? Response.Status.NOT_FOUND : Response.Status.OK, "text/plain", body);
            }
        };
        origin.start();
        String base = "http://127.0.0.1:" + origin.getListeningPort();
        UrlResult u = new UrlResult();
        u.hls_url = base + "/i.m3u8";
        u.headers = new HashMap<>(Map.of("X-Key", "k"));
        u.replaces = new HashMap<>(Map.of("seg_", "part_"));
        // A segment name first gets the replaces applied, then fills __TS__ in tsBaseUrl, with
        // tsParams filling __PARAMS__. For example, seg_1.ts becomes part_1.ts and then base +
        // "/part_1.ts?t=9".
        u.extraParams = new HashMap<>(Map.of("tsBaseUrl", base + "/__TS__?__PARAMS__", "tsParams", "t=9", "serverTimeOutInSeconds", "2"));
        // Port 0 takes any free port, which getListeningPort reports.
        HlsWebServer hls = new HlsWebServer(0);
        hls.startServer();
        String proxy = "http://127.0.0.1:" + hls.getListeningPort(), url = hls.getFinalUrl(u);
        // Only the path from "/htproxy/" on is reused against the proxy's real port. The playlist
        // is expected back unchanged, with seg_ not rewritten.
        assertEquals("#EXTM3U\nseg_1.ts\n", get(proxy + url.substring(url.indexOf("/htproxy/"))));
        assertEquals("404", get(proxy + "/htproxy/?url=" + Uri.encode(base + "/x.m3u8")));
        assertEquals("TS1", get(proxy + "/htproxy/seg_1.ts"));
        // seg_2.ts maps to part_2.ts, which the origin does not serve. A failed segment comes back
        // as 500, while a failed playlist above passes the 404 on.
        assertEquals("500", get(proxy + "/htproxy/seg_2.ts"));
        assertTrue(hls.isAlive());
        // The proxy is expected to stop by itself after the 2 s given as serverTimeOutInSeconds,
        // and waitFor allows up to 10 s.
        TestHost.waitFor(() -> !hls.isAlive());
        origin.stop();
    }

    @Test
    public void resolvesMovieLink() {
        OnGetUrlListener l = new OnGetUrlListener() {
            public void onGetRealUrl(UrlResult u, String id) { got.add(u.finalUrl + " " + id); }
            public void onNoInternetConnectionError() { got.add("offline"); }
            public void onGetUrlError(String message, String id) { got.add("error " + id); }
        };
        MovieServer s = new MovieServer();
        // A source that already has finalUrl is reported at once, with originalUrl as the id.
        s.source = "{\"originalUrl\":\"http://s/9\",\"finalUrl\":\"http://c/m.mp4\"}";
        VideoProviderHelper.resolveUrl(activity, s, l);
        // Without finalUrl, the page is loaded in a WebView and the first URL matching
        // OPTION_URLS_TO_FIND becomes finalUrl.
        s.source = "{\"originalUrl\":\"http://s/9\",\"OPTION_URLS_TO_FIND\":[\".m3u8\"]}";
        VideoProviderHelper.resolveUrl(activity, s, l);
        WebView w = web();
        assertEquals("http://s/9", shadowOf(w).getLastLoadedUrl());
        intercept(w, "http://c/x.m3u8");
        // The third call gets no matching request, so after 61 s it reports an error with the same
        // id.
        VideoProviderHelper.resolveUrl(activity, s, l);
        idle(61000);
        s.source = "not json {";
        VideoProviderHelper.resolveUrl(activity, s, l);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The source is still unparsable, yet "offline" is expected, so connectivity is checked
        // before the source is read.
        VideoProviderHelper.resolveUrl(activity, s, l);
        assertEquals(List.of("http://c/m.mp4 http://s/9", "http://c/x.m3u8 http://s/9",
                "error http://s/9", "error null", "offline"), got);
    }

    @Test
    public void dialogs() {
        Dialogs.dialog(activity, "T", "C", "Descargar", "http://d/app.apk");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) d.findViewById(android.R.id.icon)).getDrawable());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the APK URL in a view intent. After 1 s more the app's user
        // data is expected to be cleared.
        assertEquals("http://d/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        idle(1000);
        assertTrue(shadowOf(activity.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());

        Dialogs.dialogRemove(activity, "T", "C", "Quitar", activity.getPackageName(), 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // The process is not killed at 1900 ms but is killed at 2000 ms, which matches the delay
        // argument 2 taken as seconds.
        idle(1900);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Dialogs.dialogUpdate(activity, "T", "C", "Actualizar", "http://d/new.apk");
        // The update dialog cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void modelsAndHelpers() {
        UrlResult u = ResolverCore.getDataForWebPlayer("a", null, "js", "tap", null, null, null);
        // The second argument becomes finalUrl and the fourth becomes OPTION_ON_DOUBLE_TAP, with a
        // fixed "webplayer" as the provider name.
        assertEquals("webplayer a tap", u.friendlyProviderName + " " + u.finalUrl + " " + u.OPTION_ON_DOUBLE_TAP);
        String cover = "http://music-covers.example/api/get_cover_v2/c";
        // The JSON is written with single quotes and turned into double quotes before parsing. A
        // get_cover_v2 URL gets "?size=high" appended, and a missing high thumbnail gives "".
        List<SongSearchResultItem> items = new Gson().fromJson(("{'items':[{'snippet':{'title':'S','thumbnails':{'high':{'url':'" + cover + "'}}}},"
                + "{'snippet':{'thumbnails':{}}}]}").replace('\'', '"'), SongSearchResults.class).songSearchResultItems;
        assertEquals("S " + cover + "?size=high", items.get(0).snippet.title + " " + items.get(0).snippet.thumbnails.getHighThumbnail());
        assertEquals("", items.get(1).snippet.thumbnails.getHighThumbnail());
        // The arguments fill title, artist, thumbnail and download URL, and a thumbnail off the
        // cover path is returned as given.
        SongSearchResultItem i = SongSearchResults.getFromData("S", "A", "t", "u");
        assertEquals("S A t u", i.snippet.title + " " + i.artist + " " + i.snippet.thumbnails.getHighThumbnail() + " " + i.downloadUrl);

        ContextUtils.CopytoClip("http://x/v");
        assertEquals("http://x/v", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        SecureChromeClient c = new SecureChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        JsResult.ResultReceiver page = result -> confirmed.add(result.getResult());
        JsResult prompt = new JsPromptResult(page), confirm = new JsResult(page);
        // Every handler is expected to return true. && stops at the first false, so later handlers
        // would not run. Alert and before-unload are confirmed, giving the two true entries, while
        // prompt and confirm are cancelled.
        assertTrue(c.onJsAlert(null, "", "", new JsResult(page)) && c.onJsPrompt(null, "", "", "", (JsPromptResult) prompt)
                && c.onJsConfirm(null, "", "", confirm) && c.onJsBeforeUnload(null, "", "", new JsResult(page))
                && c.onCreateWindow(null, false, false, null) && c.onShowFileChooser(null, null, null));
        assertTrue(confirmed.equals(List.of(true, true)) && shadowOf(prompt).wasCancelled() && shadowOf(confirm).wasCancelled());
    }
}
