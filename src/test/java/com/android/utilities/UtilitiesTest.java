/*
 * Robolectric tests for the utilities library: backup zip creation and restore, configuration
 * building and notification channels, Glide-backed HTML images, dummy RecyclerView adapters,
 * network calls, expiring cache and preferences, text helpers and intent dispatch. A local
 * HttpServer, started once for the class, serves a 40x20 PNG at /img.png and a 404 at /missing.
 * Any other path echoes the X-T request header as the body. Asynchronous results are awaited with
 * testing.TestHost.waitFor.
 */
package com.android.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.*;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.utilities.adapters.DummyDataAdapter;
import com.android.utilities.backupmanager.*;
import com.android.utilities.configuration.UtilitiesConfiguration.Builder;
import com.android.utilities.glide.GlideImageGetter;
import com.android.utilities.notifications.NotificationChannelCompat;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.zip.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Shared by all tests; started in serve and stopped in stop.
     */
    static HttpServer server;
    static String base;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 asks the system for a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // getFirst gives null when X-T is absent, and String.valueOf turns that into the text
            // "null", which the network test expects.
            byte[] body = path.equals("/img.png") ? png.toByteArray() : String.valueOf(x.getRequestHeaders().getFirst("X-T")).getBytes();
            // The content length is the exact body size, so clients receive a complete response,
            // the 404 included.
            x.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            x.getResponseBody().write(body);
            // Closing the exchange ends the response; until then the client keeps waiting.
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @After
    public void tearDown() {
        // Glide holds global state; tearing it down after each test keeps one test's image loads
        // out of the next.
        Glide.tearDown();
    }

    /**
     * Records listener callbacks in arrival order. Success is stored as "ok" when delivered on the
     * main looper and "off main" otherwise; a failure is stored as the exception itself.
     */
    static class Calls implements BackupListener, BackupRestoreListener {
        final List<Object> calls = new ArrayList<>();
        void done() { calls.add(Looper.myLooper() == Looper.getMainLooper() ? "ok" : "off main"); }
        public void onBackupCompleted() { done(); }
        public void onBackupFailed(Exception e) { calls.add(e); }
        public void onRestoreCompleted() { done(); }
        public void onRestoreFailed(Exception e) { calls.add(e); }
        Object next() {
            // Blocks until a callback has arrived, then removes the oldest, so each call to next
            // consumes exactly one callback.
            testing.TestHost.waitFor(() -> !calls.isEmpty());
            return calls.remove(0);
        }
    }

    static void write(File file, String text) throws IOException {
        // Parent directories are created so nested paths such as sub/c.txt can be written.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void backupAndRestore() throws Exception {
        File root = app.getFilesDir(), folder = new File(root, "data"), out = new File(root, "restored");
        write(new File(folder, "a.txt"), "A");
        write(new File(folder, "b.txt"), "B");
        write(new File(folder, "sub/c.txt"), "C");
        Calls listener = new Calls();
        BackupManager.create(folder, root, "backup.zip", listener);
        // "ok" shows both that the backup succeeded and that the callback ran on the main thread.
        assertEquals("ok", listener.next());
        Set<String> names = new TreeSet<>();
        try (ZipFile zip = new ZipFile(new File(root, "backup.zip"))) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        // Entry names are relative to the backed-up folder with a leading slash, nested folders
        // included; the TreeSet sorts them so the comparison is stable.
        assertEquals("[/a.txt, /b.txt, /sub/c.txt]", names.toString());

        BackupManager.restore(new File(root, "backup.zip"), out, listener);
        assertEquals("ok", listener.next());
        assertTrue(new File(out, "a.txt").exists());
        // A length of 1 shows that the single byte "C" was restored under sub.
        assertEquals(1, new File(out, "sub/c.txt").length());
    }

    @Test
    public void restoreSkipsEscapesAndReportsFailures() throws Exception {
        File root = app.getFilesDir(), evil = new File(root, "evil.zip"), out = new File(root, "out");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
            // "/../x.txt" would resolve above out into root. Restore must skip it and still report
            // success for the remaining entry.
            for (String name : new String[]{"/../x.txt", "/ok.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                // The content of each entry is just its own name.
                zip.write(name.getBytes());
            }
        }
        Calls listener = new Calls();
        BackupManager.restore(evil, out, listener);
        assertEquals("ok", listener.next());
        assertTrue(new File(out, "ok.txt").exists());
        // The absence of x.txt in root shows the escaping entry was not written.
        assertFalse(new File(root, "x.txt").exists());

        // A missing archive fails through onRestoreFailed with an IOException.
        BackupManager.restore(new File(root, "none.zip"), out, listener);
        assertTrue(listener.next() instanceof IOException);
        // The target root is an existing file, so the zip cannot be created there, and an
        // IOException is reported.
        BackupManager.create(out, new File(out, "ok.txt"), "b.zip", listener);
        assertTrue(listener.next() instanceof IOException);
    }

    /**
     * Returns the message of build's RuntimeException, or null when build succeeds, so each
     * assertion can check which requirement was refused.
     */
    static String refusal(Builder builder) {
        try {
            builder.build();
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    @Test
    public void configurationChannelsAnalyticsAndDebug() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Called before debug mode is enabled, so it must show nothing; the zero toast count
        // checked later confirms this.
        SimpleToast.showDebugShort("debug");
        // Called before init; across both trackView calls only one Tracking log is expected.
        Tracking.trackView(activity, "Novedades");
        // Its application context is the wrapper itself, not the test application, so build
        // refuses it and names BaseUtilitiesApplication.
        Context plain = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertTrue(refusal(new Builder(plain)).contains("BaseUtilitiesApplication"));
        Builder builder = new Builder(app);
        // Without a Roller endpoint the builder refuses.
        assertTrue(refusal(builder).contains("Roller"));
        HashMap<String, NotificationChannelCompat> channels = new HashMap<>();
        // With an endpoint but no channel under the update manager key, the refusal mentions
        // NotificationChannelCompat.
        assertTrue(refusal(builder.setRollerEndpoint("r").setPushChannels(channels)).contains("NotificationChannelCompat"));

        channels.put(AndroidUtilities.UPDATE_MANAGER_CHANNEL, new NotificationChannelCompat("up", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        channels.put("dl", new NotificationChannelCompat("dl", "Downloads", NotificationManager.IMPORTANCE_LOW));
        builder.enableAnalytics = false;
        // init registers each channel in the map with NotificationManager, which the name and
        // importance checks below confirm.
        AndroidUtilities.init(builder.setDebugMode(true).build());
        assertSame(app, AndroidUtilities.context);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Updates", manager.getNotificationChannel("up").getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("dl").getImportance());
        // The update manager channel is the one stored under UPDATE_MANAGER_CHANNEL, whose id is
        // "up".
        assertEquals("up", AndroidUtilities.getNotificationChannelForUpdateManager().getId());
        Tracking.trackView(activity, "Perfil");
        // Idling the main looper runs posted work before the logs and toasts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Tracking").size());
        assertEquals(0, ShadowToast.shownToastCount());
        SimpleToast.showDebugShort("debug");
        shadowOf(Looper.getMainLooper()).idle();
        // With debug mode on, the debug toast now appears.
        assertEquals("debug", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void htmlImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // A fixed 300 px width gives the image getter a width to fit images to.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.layout(0, 0, 300, 100);
        // The #300x200 fragment declares a size that is used as it is. The second image has no
        // size, so it is scaled to the view width from its 40x20 pixels: 300/40 = 7.5, and 20 x
        // 7.5 = 150.
        view.setText(Html.fromHtml("<img src=\"" + base + "/img.png#300x200\"><img src=\"" + base + "/img.png\">",
                Html.FROM_HTML_MODE_LEGACY, new GlideImageGetter(activity, view), null));
        ImageSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ImageSpan.class);
        Rect sized = spans[0].getDrawable().getBounds(), fitted = spans[1].getDrawable().getBounds();
        // Bounds are set only after Glide's asynchronous load, so the test waits until both are
        // non-empty.
        testing.TestHost.waitFor(() -> !sized.isEmpty() && !fitted.isEmpty());
        assertEquals(new Rect(0, 0, 300, 200), sized);
        assertEquals(new Rect(0, 0, 300, 150), fitted);
    }

    /**
     * Lays the adapter out in a 300x2000 list and returns the text of every bound row; the tall
     * list fits all rows used here.
     */
    static List<String> rows(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        int exactly = View.MeasureSpec.EXACTLY;
        // Exact measure specs are applied before layout, so the list knows its size and creates
        // its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        list.layout(0, 0, 300, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void dummyRows() {
        String lorem = app.getString(R.string.lorem_ipsum);
        // The count constructor repeats the lorem_ipsum string once per row; the list constructor
        // shows the given strings in order.
        assertEquals(Arrays.asList(lorem, lorem, lorem), rows(new DummyDataAdapter(3)));
        assertEquals(Arrays.asList("x", "y"), rows(new DummyDataAdapter(new ArrayList<>(Arrays.asList("x", "y")))));
    }

    @Test
    public void netGetAndRoute() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-T", "h");
        // Headers passed to Get are sent with the request, and the server echoes X-T back.
        assertEquals("h", Net.Get(base + "/echo", headers));
        // Without headers, the echoed body is the text "null".
        assertEquals("null", Net.Get(base + "/echo"));
        try {
            // A 404 is reported as an IOException rather than returned as a body.
            Net.Get(base + "/missing");
            fail();
        } catch (IOException expected) {
        }
        // isUrlAlive accepts null headers and reports 200 as alive and 404 as not.
        assertTrue(Net.isUrlAlive(base + "/echo", null));
        assertFalse(Net.isUrlAlive(base + "/missing", null));
        // An external URL is rewritten onto the utilities.route system property as prefix, host
        // and path; the local base URL is left unchanged.
        assertEquals(java.lang.System.getProperty("utilities.route") + "/a.example/p?q=1", Net.route("https://a.example/p?q=1"));
        assertEquals(base + "/p", Net.route(base + "/p"));
    }

    @Test
    public void expiries() throws Exception {
        DiskCache cache = DiskCache.get();
        // Values written with 2 as the third argument read back until that time passes. After the
        // 2.1 s sleep both fall back to the default true, while n, written without an expiry, is
        // still 5.
        cache.put("k", false, 2);
        assertFalse(cache.getAsBoolean("k", true));
        ExpirablePreferences.write("p", false, 2);
        assertFalse(ExpirablePreferences.read("p", true));
        ExpirablePreferences.write("n", 5L);
        Thread.sleep(2100);
        assertTrue(cache.getAsBoolean("k", true));
        assertTrue(ExpirablePreferences.read("p", true));
        assertEquals(5L, (long) ExpirablePreferences.read("n", 0L));
    }

    @Test
    public void textHelpers() {
        // The MD5 of "a", written as 32 lowercase hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Strings.md5("a"));
        assertEquals("999 B", Files.humanReadableByteCount(999, true));
        // SI units divide by 1000 (1500 gives 1.5 kB) and binary units by 1024 (1536 gives 1.5
        // KiB); 999 stays in bytes.
        assertEquals("1.5 kB", Files.humanReadableByteCount(1500, true));
        assertEquals("1.5 KiB", Files.humanReadableByteCount(1536, false));
    }

    @Test
    public void intents() {
        // The broadcast is delivered as intents naming a receiver component, and only
        // StatusReceiver matches this action.
        Intents.sendImplicitBroadcast(new Intent("mx.midavel.NO_UPDATE"));
        List<String> receivers = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("mx.midavel.NO_UPDATE".equals(sent.getAction()))
                receivers.add(sent.getComponent().getClassName());
        assertEquals(Collections.singletonList("mx.midavel.receivers.StatusReceiver"), receivers);

        Intents.startService(mx.obbevo.service.NotificationService.class);
        assertEquals("mx.obbevo.service.NotificationService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This context's startService throws, as it does when the app is in the background; the
        // last call completing without an exception shows that Intents.startService absorbs the
        // refusal.
        AndroidUtilities.context = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("app is in background");
            }
        };
        Intents.startService(mx.obbevo.service.NotificationService.class);
    }
}
