/*
 * Exercises the download manager under Robolectric by enqueuing Fetch downloads against HOST and a
 * local throttled NanoHTTPD server. Each test polls with TestHost.waitFor until notifications,
 * dispatched events, service starts or list rows reflect the download's state. State is shared
 * through three places: the MovieDatabase singleton, whose inserted rows supply a download's title
 * and quality line; the EventDispatcher singleton, whose events are gathered in events; and the
 * NotificationManager, whose active notifications are matched to a download by its creation value.
 * The remaining tests cover ETA and speed formatting, directory and source preferences,
 * asynchronous URL checks and SQL quoting.
 */
package mx.obbevo.downloadmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.TextView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import mx.obbevo.R;
import mx.obbevo.activities.DownloadManagerActivity;
import testing.TestHost;
import unnamed.DownloadStatus;
import unnamed.EventDispatcher;
import unnamed.Movie;
import unnamed.MovieDatabase;
import unnamed.MovieServer;
import unnamed.NotificationChannels;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Downloads from this base are expected to behave per file: sample.bin completes with 16384
     * bytes and missing.bin fails.
     */
    static final String HOST = "https://pv.streamhost.example/files/";
    /**
     * Started once for the whole class in hosts and shared by every test that calls slowUrl.
     */
    static NanoHTTPD slow;
    Application app;
    NotificationManager nm;
    File dir;
    /**
     * Receives every object the EventDispatcher delivers. Tests look for DownloadEvent instances
     * and for strings such as "UpdateDownload_<id>".
     */
    final List<Object> events = new ArrayList<>();

    /** Serves /N: N bytes at about 100 kB/s. */
    @BeforeClass
    public static void hosts() throws Exception {
        TestHost.start();
        // Port 0 lets the OS choose a free port, which slowUrl reads back through
        // getListeningPort.
        slow = new NanoHTTPD("127.0.0.1", 0) {
            public Response serve(IHTTPSession s) {
                // The path after the leading slash is the body size, so "/2000000" serves 2000000
                // bytes. A non-numeric path throws NumberFormatException.
                long n = Long.parseLong(s.getUri().substring(1));
                InputStream in = new InputStream() {
                    long pos;
                    // Single-byte reads report end of stream, so data only flows through the bulk
                    // read below.
                    public int read() { return -1; }
                    public int read(byte[] b, int off, int len) {
                        if (pos >= n) return -1;
                        // A 10 ms sleep per chunk of at most 1024 bytes caps throughput near 100
                        // kB/s, so 2000000 bytes take about 20 s. That leaves time to pause and
                        // resume mid-transfer. An interrupt ends the stream early.
                        try { Thread.sleep(10); } catch (InterruptedException e) { return -1; }
                        // The chunk is bounded by the caller's len, by 1024 and by the bytes left.
                        // For n = 2500, successive reads return 1024, 1024, 452, then -1. The
                        // buffer is never written, so its contents are whatever it already held.
                        int k = (int) Math.min(Math.min(len, 1024), n - pos);
                        pos += k;
                        return k;
                    }
                };
                // The fixed length sets Content-Length, which gives the client a total size for
                // percentages and sizes such as "2.0 MB".
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", in, n);
            }
        };
        slow.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // A fresh temp directory per test keeps the tag_link file names from colliding with
        // earlier runs.
        dir = Files.createTempDirectory("dl").toFile();
        EventDispatcher.getInstance().register(events::add);
    }

    /**
     * kv alternates column and value, so ("id","m1","title","x") stores id=m1 and title=x as
     * strings. An odd count throws ArrayIndexOutOfBoundsException on kv[i + 1].
     */
    static void insert(String table, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        MovieDatabase.getInstance().getWritableDatabase().insert(table, null, v);
    }

    Download enqueue(String url, String tag, long link) {
        // The tag matches a movies id and the link matches a movies_links id, as the tests pair
        // them. The target file is named tag_link, e.g. "m1_5", so each pair gets its own file.
        return Fetch.getInstance().enqueue(new Request(url, new File(dir, tag + "_" + link).getPath(), tag, link));
    }

    String slowUrl(int size) {
        return "http://127.0.0.1:" + slow.getListeningPort() + "/" + size;
    }

    Notification notification(Download d) {
        // Matches a notification whose id equals the download's creation value cast to int.
        // Returns null once it is cancelled or the download is deleted.
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == (int) d.getCreated()) return n.getNotification();
        return null;
    }

    String text(Download d) {
        Notification n = notification(d);
        // Flattens the notification into "title|big text|first action title". It yields "" when
        // none is active and an empty action part when there are no actions.
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) + "|" + (n.actions == null ? "" : n.actions[0].title);
    }

    boolean serviceStarted() {
        // Counts any start of a component whose name contains DownloadManagerService during the
        // test, not just the latest one.
        return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> String.valueOf(i.getComponent()).contains("DownloadManagerService"));
    }

    Intent action(Download d) {
        // Returns the intent saved behind the first action's PendingIntent. Replaying it into
        // DownloadManagerStatusControlService stands in for tapping the button.
        return shadowOf(notification(d).actions[0].actionIntent).getSavedIntent();
    }

    @Test
    public void downloadRunsAndIsNotified() {
        // The movie row supplies the title "Peli uno", and the link row supplies "720p" and server
        // "2" for the second line of the big text.
        insert("movies", "id", "m1", "title", "Peli uno", "posterPath", "poster.png");
        insert("movies_links", "id", "5", "movie_id", "m1", "quality", "720p", "server", "2");
        Download d = enqueue(HOST + "sample.bin", "m1", 5);
        String done = app.getString(R.string.download_ok_notification);
        // Waits for both the finished notification and the onCompleted event, since either may
        // arrive first.
        TestHost.waitFor(() -> text(d).contains(done) && events.stream().anyMatch(e -> e instanceof DownloadEvent && ((DownloadEvent) e).eventName.equals("onCompleted")));

        assertEquals(16384, new File(d.getFile()).length());
        // The big text holds the done message, quality and server, then progress of the total.
        // 16384 bytes prints as "16.4 kB" in decimal units. The trailing "|" shows that the
        // completed notification has no action.
        assertEquals("Peli uno|" + done + "\n720p  2\n100% de 16.4 kB|", text(d));
        assertEquals(NotificationChannels.DOWNLOADS.getId(), notification(d).getChannelId());
        assertNotNull(notification(d).getLargeIcon());
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(notification(d).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(events.contains("UpdateDownload_" + d.getId()));
        assertTrue(serviceStarted());
        DownloadNotifier.getInstance().cancelAll();
        assertNull(notification(d));
    }

    @Test
    public void pauseAndResumeFromNotification() {
        // 2000000 bytes at about 100 kB/s keeps the download running long enough for the "Pausar"
        // action to appear.
        Download d = enqueue(slowUrl(2000000), "101", 1);
        TestHost.waitFor(() -> text(d).endsWith("|Pausar"));
        assertTrue(text(d).startsWith("El último viaje|"));
        // The first replay of the action pauses the download, so the action flips to "Reanudar".
        // The second replay resumes it.
        Robolectric.buildService(DownloadManagerStatusControlService.class, action(d)).create().startCommand(0, 1);
        TestHost.waitFor(() -> text(d).endsWith("|Reanudar"));
        assertEquals(DownloadStatus.PAUSED, d.getStatus());
        Robolectric.buildService(DownloadManagerStatusControlService.class, action(d)).create().startCommand(0, 1);
        // After resuming, the text shows a percentage of "2.0 MB", a kB/s speed, a further line
        // and "Pausar" again.
        TestHost.waitFor(() -> text(d).matches("(?s).*\\d+% de 2.0 MB - [\\d.,]+ kB/s\n.+\\|Pausar"));
        // Deleting removes the notification and stops the slow transfer before the next test.
        Fetch.getInstance().delete(d.getId());
        TestHost.waitFor(() -> notification(d) == null);
    }

    @Test
    public void failedDownloadIsReportedAndNotificationsCanBeOff() {
        Download d = enqueue(HOST + "missing.bin", "101", 7);
        // The failure shows the error text and logs under the SupportInfo tag. The message starts
        // with "Download Manager: " followed by the link 7.
        TestHost.waitFor(() -> text(d).contains(app.getString(R.string.download_ko_notification)) && !ShadowLog.getLogsForTag("SupportInfo").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SupportInfo").get(0).msg.startsWith("Download Manager: 7"));
        assertTrue(serviceStarted());
        // no movie for "late" at first: the lookup fails, and a later event finds it
        Download late = enqueue(slowUrl(2000000), "late", 1);
        // Waiting past 5% ensures several progress updates are handled while the "late" movie row
        // is still absent.
        TestHost.waitFor(() -> late.getProgress() > 5);
        insert("movies", "id", "late", "title", "Tarde");
        TestHost.waitFor(() -> text(late).startsWith("Tarde|"));
        Fetch.getInstance().delete(late.getId());

        // With the preference off and DownloadHelper re-initialised, later downloads complete
        // without a notification. Idling the main looper flushes any pending post before the null
        // check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_manager_enable_notifications", false).commit();
        DownloadHelper.init();
        Download off = enqueue(HOST + "sample.bin", "101", 8);
        TestHost.waitFor(() -> off.getStatus() == DownloadStatus.COMPLETED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification(off));
    }

    @Test
    public void downloadsScreenFollowsEvents() {
        insert("movies", "id", "s", "title", "Pantalla");
        ListView list = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get().findViewById(R.id.download_list);
        int before = list.getAdapter().getCount();
        for (String tag : new String[]{"s_1", "nr_1", "nr_2"}) {
            // Splits "nr_2" into tag "nr" and link 2. The link is a single digit taken as a char
            // minus '0'.
            Download x = enqueue(HOST + "sample.bin", tag.substring(0, tag.length() - 2), tag.charAt(tag.length() - 1) - '0');
            TestHost.waitFor(() -> x.getStatus() == DownloadStatus.COMPLETED);
        }
        TestHost.waitFor(() -> list.getAdapter().getCount() == before + 3);
        String rows = "";
        for (int i = before; i < before + 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows += ((TextView) row.findViewById(android.R.id.text1)).getText() + ":" + ((TextView) row.findViewById(android.R.id.text2)).getText() + ",";
        }
        String done = app.getString(R.string.download_ok_notification);
        // The row for tag "s" shows its movie title. Tags with no movies row show the file name
        // tag_link instead, and all three show the finished text.
        assertEquals("Pantalla:" + done + ",nr_1:" + done + ",nr_2:" + done + ",", rows);
    }

    @Test
    public void serviceKeepsQueueGoingThenStops() {
        // The first download is 60000 slow bytes, about 0.6 s, so the second must wait behind it
        // as QUEUED.
        Download first = enqueue(slowUrl(60000), "q", 1), second = enqueue(HOST + "sample.bin", "q", 2);
        assertEquals(DownloadStatus.QUEUED, second.getStatus());
        TestHost.waitFor(() -> first.getStatus() == DownloadStatus.COMPLETED && serviceStarted());
        shadowOf(app).clearStartedServices();
        // A start command while the second download is still pending keeps the service alive. Once
        // the queue has drained, the next command makes it stop itself.
        ServiceController<DownloadManagerService> service = Robolectric.buildService(DownloadManagerService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        TestHost.waitFor(() -> second.getStatus() == DownloadStatus.COMPLETED && serviceStarted());
        service.startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void formattingAndSettings() {
        // 3725000 ms is 3725 s, i.e. 1 h, 2 min and 5 s. 5999 ms truncates to "5 s", and a
        // negative value gives "".
        assertEquals("1 h 2 min 5 s", DownloadUtils.formatEta(3725000));
        assertEquals("2 min 5 s", DownloadUtils.formatEta(125000));
        assertEquals("5 s", DownloadUtils.formatEta(5999));
        assertEquals("", DownloadUtils.formatEta(-1));
        // Speeds use decimal units: 1500000 becomes "1.5 MB/s", 2250 becomes "2.25 kB/s", values
        // under 1000 stay in B/s, and negatives give "".
        assertEquals("1.5 MB/s", DownloadUtils.formatSpeed(1500000));
        assertEquals("2.25 kB/s", DownloadUtils.formatSpeed(2250));
        assertEquals("999 B/s", DownloadUtils.formatSpeed(999));
        assertEquals("", DownloadUtils.formatSpeed(-1));

        // With no preference set, the directory ends in /PlayViewDownload and already exists after
        // the call.
        assertTrue(DownloadUtils.getDownloadDirectory().endsWith("/PlayViewDownload"));
        assertTrue(new File(DownloadUtils.getDownloadDirectory()).isDirectory());
        File chosen = new File(dir, "mine");
        assertTrue(DownloadUtils.isYpSource());
        // The preferences override both directory and source. getDownloadDirectory creates the
        // chosen directory, and "web" makes isYpSource false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_directory", chosen.getPath()).putString("settings_download_manager", "web").commit();
        assertEquals(chosen.getPath(), DownloadUtils.getDownloadDirectory());
        assertTrue(chosen.isDirectory());
        assertEquals("web", DownloadUtils.getDownloadSource());
        assertFalse(DownloadUtils.isYpSource());
    }

    @Test
    public void urlCheck() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", "x");
        List<Object> results = new ArrayList<>();
        // The callback records alive and url, whether the very same headers map comes back, and
        // whether it runs on the main looper.
        DownloadUtils.checkUrlAsync(HOST + "sample.bin", headers, (alive, url, h) -> results.add(alive + url + (h == headers) + (Looper.myLooper() == Looper.getMainLooper())));
        DownloadUtils.checkUrlAsync(HOST + "missing.bin", null, (alive, url, h) -> results.add(alive));
        TestHost.waitFor(() -> results.size() == 2);
        assertTrue(results.contains("true" + HOST + "sample.bintruetrue"));
        assertTrue(results.contains(false));
    }

    @Test
    public void movieDatabase() {
        insert("movies", "id", "O'k", "title", "T", "posterPath", "p.png");
        insert("movies_links", "id", "9", "movie_id", "O'k", "language", "Latino", "sourceUrl", "u");
        MovieDatabase db = MovieDatabase.getInstance();
        // quote wraps a value in single quotes and doubles embedded ones, so it can be
        // concatenated into SQL as in the movies_links query below.
        assertEquals("'O''k'", MovieDatabase.quote("O'k"));
        try (Cursor c = db.rawQuery("SELECT * FROM movies WHERE id = ?", new String[]{"O'k"})) {
            assertTrue(c.moveToNext());
            Movie m = Movie.fromCursor(c);
            assertEquals("O'k T p.png", m.id + " " + m.title + " " + m.posterPath);
        }
        try (Cursor c = db.rawQuery("SELECT * FROM movies_links WHERE movie_id=" + MovieDatabase.quote("O'k"), null)) {
            assertTrue(c.moveToNext());
            MovieServer s = MovieServer.fromCursor(c);
            assertEquals("Latino u", s.language + " " + s.sourceUrl);
        }
    }
}
