package mx.obdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.android.utilities.DiskCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Section;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import mx.obdelix.base.AppEndpoint;
import mx.obdelix.base.Hosts;
import mx.obdelix.listeners.OnSaveConfigErrorListener;
import mx.obdelix.listeners.RescuePopupListener;
import mx.obdelix.utils.DnsResolver;
import testing.TestHost;
import unnamed.Dialog;
import unnamed.DialogAction;

@RunWith(RobolectricTestRunner.class)
public class ObdeLixTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs shown on it get
        // a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OnSaveConfigErrorListener saveListener() {
        return new OnSaveConfigErrorListener() {
            public void onConfigurationSaved() {
                // Records whether the callback ran on the main thread, and the first test expects
                // "saved true".
                calls.add("saved " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onSaveConfigError(Exception e) {
                calls.add("error");
            }
        };
    }

    private RescuePopupListener popupListener() {
        return new RescuePopupListener() {
            public void onPopupPainted() { calls.add("painted"); }
            public void onPopupNotPainted() { calls.add("not painted"); }
            public void onPositive(String action) { calls.add("positive " + action); }
            public void onNegative(String action) { calls.add("negative " + action); }
            public void onNeutral(String action) { calls.add("neutral " + action); }
            public void onPopUpError() { calls.add("popup error"); }
            public void onPopupCancelled() { calls.add("cancelled"); }
        };
    }

    /**
     * Stores the raw text where ObdeLix reads its configuration, and the text need not be valid
     * JSON, as the rescue popup test relies on.
     */
    private static void configure(String config) {
        DiskCache.get().put(ObdeLix.CACHE_KEY, config, 1800);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so dismiss handlers and listeners posted by a
        // click have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsItsPartsAndCallsItsButtons() {
        List<DialogAction> pressed = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>();
        // The positive button gets its own listener, while the negative one has only a label, so
        // its click goes to the general setOnButtonClickListener; the dismiss listener adds null
        // as a marker.
        Dialog dialog = new Dialog.DialogBuilder(activity).setTitle("Título").setMessage("Mensaje").setCancelable(false)
                .setPositiveButton("Sí").setPositiveButton((d, c) -> { dialogs.add(d); pressed.add(c); })
                .setNegativeButton("No").setOnButtonClickListener((d, c) -> pressed.add(c))
                .setOnDismissListener(d -> pressed.add(null)).show();
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Mensaje", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The button callback comes first (index 0) and the dismissal marker follows (index 1).
        assertEquals(DialogAction.NEGATIVE, pressed.get(0));
        assertNull(pressed.get(1));
        // A dismissed Dialog can be shown again, and its positive click reaches its own listener
        // with the same Dialog.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DialogAction.POSITIVE, pressed.get(2));
        assertSame(dialog, dialogs.get(0));

        Dialog.DialogBuilder progress = new Dialog.DialogBuilder(activity).setTitle("Espera");
        progress.setIndeterminate(true, 0);
        // showDialog builds and shows in one step, while create only builds, so show() is called
        // by hand.
        assertTrue(progress.showDialog().isShowing());
        Dialog created = progress.create();
        created.show();
        assertTrue(created.isShowing());
    }

    @Test
    public void configurationIsFetchedOnceAndCached() {
        // With the singleton cleared, getInstance is expected to throw until init runs again.
        ObdeLix.instance = null;
        assertThrows(NullPointerException.class, ObdeLix::getInstance);
        DiskCache.get().remove(ObdeLix.CACHE_KEY);
        ObdeLix.init(AppEndpoint.PV, saveListener());
        TestHost.waitFor(() -> !calls.isEmpty());
        assertEquals("saved true", calls.get(0));
        assertNotNull(DiskCache.get().getAsString(ObdeLix.CACHE_KEY));
        // Only the start of the logged request URL is checked, and the value after ?p= is left
        // open.
        assertTrue(ShadowLog.getLogsForTag(ObdeLix.TAG).stream().anyMatch(l -> l.msg.startsWith("Url: " + AppEndpoint.PV.getJsonEndpoint() + "?p=")));

        String route = System.getProperty("utilities.route");
        // Moves the route to a local port where no host is expected, so any fetch made from here
        // on fails.
        System.setProperty("utilities.route", "http://127.0.0.1:9");
        try {
            ObdeLix.init(AppEndpoint.PV, saveListener());
            // With a configuration cached, init is expected only to log "Config already saved",
            // because a listener call here would shift calls.get(1) below.
            TestHost.waitFor(() -> ShadowLog.getLogsForTag(ObdeLix.TAG).stream().anyMatch(l -> l.msg.equals("Config already saved")));
            DiskCache.get().remove(ObdeLix.CACHE_KEY);
            // Nothing is cached and the fetch fails, so the listener's onSaveConfigError gives the
            // second entry.
            ObdeLix.init(AppEndpoint.PV, saveListener());
            TestHost.waitFor(() -> calls.size() == 2);
            assertEquals("error", calls.get(1));
        } finally {
            System.setProperty("utilities.route", route);
        }
    }

    @Test
    public void rescuePopUpFollowsItsConfiguration() {
        ObdeLix.init(AppEndpoint.PV);
        // Unquoted keys and single quotes must be accepted by the parser. With ok_button_help set,
        // OK shows a help dialog before the action is reported.
        configure("{config:{rescue_popup:{enabled:true,max_app_version:1000,cancelable:true,title:'Aviso',message:'Hola',"
                + "ok_button:'Ok',ok_button_action:'clear_cache',ok_button_help:'Se borrará',cancel_button:'No',cancel_button_action:'finish'}}}");
        ObdeLix.getInstance().checkForRescuePopUp(activity, popupListener());
        AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("painted", calls.get(0));
        assertEquals("Hola", ((TextView) pop.findViewById(android.R.id.message)).getText().toString());
        pop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Se borrará", ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        // The first popup's dismissal is reported as "cancelled" before its OK action, and the
        // action waits for the help dialog.
        assertEquals("[painted, cancelled]", calls.toString());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("positive clear_cache", calls.get(2));

        // A second check paints the popup again. Its negative button reports both the action and
        // the dismissal, and the test leaves their order open.
        ObdeLix.getInstance().checkForRescuePopUp(activity, popupListener());
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(calls.contains("negative finish"));
        assertTrue(calls.contains("cancelled"));

        // The popup is off in three cases: disabled, an app version limit of 100 (which the test
        // build fails, while 1000 passes), and unparsable text. The message argument names the
        // failing case.
        for (String off : new String[]{"{config:{rescue_popup:{enabled:false,max_app_version:1000}}}",
                "{config:{rescue_popup:{enabled:true,max_app_version:100}}}", "{not json"}) {
            calls.clear();
            configure(off);
            ObdeLix.init(AppEndpoint.PV);
            ObdeLix.getInstance().checkForRescuePopUp(activity, popupListener());
            assertEquals(off, "not painted", calls.get(0));
        }
    }

    @Test
    public void endpointsAndAddressesFollowTheConfiguration() {
        ObdeLix.init(AppEndpoint.PV);
        // Each dns entry maps a host to an IP. The test build passes max_app_version 1000, so
        // these overrides apply.
        configure("{dns:[{host:'a.example',ip:'10.0.0.1'},{host:'pvapiservice.com',ip:'10.0.0.2'}],"
                + "config:{max_app_version:1000,endpoint:'http://moved/',update_manager:'http://def/',hard_trick:'http://trick/'}}");
        ObdeLix lix = ObdeLix.getInstance();
        assertEquals("http://moved/", lix.getApiEndpoint("http://def/"));
        assertEquals("http://def/", lix.getUpdateManagerEndpoint("http://def/"));
        assertEquals("http://trick/", lix.getHardTrickEndpoint("http://def/"));
        assertEquals("10.0.0.1", lix.getIpByHost("a.example", "d"));
        // api.pvapiservice.com has no entry of its own and matches the pvapiservice.com entry,
        // while b.example falls back to the default "d".
        assertEquals("10.0.0.2", lix.getIpByHost("api.pvapiservice.com", "d"));
        assertEquals("d", lix.getIpByHost("b.example", "d"));
        // With max_app_version 100, which the test build fails, the endpoint override is ignored
        // and the default is returned.
        configure("{config:{max_app_version:100,endpoint:'http://moved/'}}");
        ObdeLix.init(AppEndpoint.PV);
        assertEquals("http://def/", ObdeLix.getInstance().getApiEndpoint("http://def/"));

        // Hosts answers from its own table, not from the configuration, and gives an empty string
        // for an unknown name.
        assertEquals("203.0.113.2", Hosts.getIpByHostname("catalog.example"));
        assertEquals("", Hosts.getIpByHostname("unknown.example"));
    }

    @Test
    public void dnsLookupAsksTheGivenServer() throws Exception {
        // doLookup gets only a server address, so the fake server listens on the standard DNS port
        // 53.
        try (DatagramSocket server = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            // Answers exactly one query. It copies the query ID, sets the response flag and echoes
            // the question. It then adds an A record in class IN with a TTL of 60 s.
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                    server.receive(packet);
                    Message query = new Message(packet.getData());
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(query.getQuestion(), Section.QUESTION);
                    answer.addRecord(new ARecord(query.getQuestion().getName(), 1, 60, InetAddress.getByName("192.0.2.7")), Section.ANSWER);
                    byte[] out = answer.toWire();
                    server.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            responder.start();
            ArrayList<InetAddress> found = DnsResolver.doLookup("127.0.0.1", "movies.example");
            assertEquals(1, found.size());
            assertEquals("192.0.2.7", found.get(0).getHostAddress());
            // Joining ensures the single reply is spent, so the second lookup gets no answer and
            // is expected to return an empty list.
            responder.join();
            assertTrue(DnsResolver.doLookup("127.0.0.1", "nobody.example").isEmpty());
        }
    }
}
