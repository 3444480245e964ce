package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.host.StubHost;

/** Starts the stand-in host on a free port, points the utilities.route setting at it, and waits on work. */
public final class TestHost {
    private static StubHost host;

    public static synchronized void start() {
        if (host == null) {
            host = StubHost.start(0);
            System.setProperty("utilities.route", "http://127.0.0.1:" + host.getPort());
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
