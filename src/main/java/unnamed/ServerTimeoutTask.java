package unnamed;

import java.util.TimerTask;

import mx.valnelix.resolver.core.HlsWebServer;

/** Stops the HLS proxy when no request has reset its timer for the timeout. */
public class ServerTimeoutTask extends TimerTask {
    private final HlsWebServer server;

    public ServerTimeoutTask(HlsWebServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.stop();
    }
}
