package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.host.StubHost;

/** Starts the stand-in host once on the port of the utilities.route setting, and waits on work. */
public final class TestHost {
    private static StubHost host;

    public static synchronized void start() {
        if (host != null)
            return;
        String route = System.getProperty("utilities.route");
        try {
            host = StubHost.start(Integer.parseInt(route.substring(route.lastIndexOf(':') + 1)));
        } catch (IllegalStateException alreadyServing) {
            // Another Robolectric sandbox of this JVM started it.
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
