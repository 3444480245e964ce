package unnamed;

/**
 * Runs a piece of work off the calling thread.
 */
public class BackgroundTask {
    public static void execute(Runnable work) {
        new Thread(work).start();
    }
}
