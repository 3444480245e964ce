package unnamed;

import android.os.Handler;

import mx.obbevo.activities.CrossAppAdvertisingActivity;

/**
 * Loads the cross-app ad list off the main thread and reports back through the handler with
 * message 1.
 */
public class AdLoaderThread extends Thread {

    public final CrossAppAdvertisingActivity activity;
    public final Handler handler;

    public AdLoaderThread(CrossAppAdvertisingActivity activity,
                   Handler handler) {

        super();

        this.activity = activity;
        this.handler = handler;
    }

    // Performed on other thread.
    //
    @Override
    public void run() {

        // Load the list and hand it to the activity; on failure it gets null.
        //
        try {
            CrossAppAdvertisingActivity.setAdList(
                    activity,
                    AccountStatus.fetchAdList());

        }
        catch (Exception e) {

            // Any Exception leaves the activity with a null list, so its handler code must accept
            // null. An Error is not caught, and in that case the handler is never notified.
            CrossAppAdvertisingActivity.setAdList(
                    activity,
                    null);

        }

        // Notify the handler that loading has finished.
        //
        handler.sendEmptyMessage(1);

    }
}
