package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mx.obbevo.R;
import mx.obbevo.activities.MainActivity;

/**
 * Receives the sharing message request's answer on the main thread: what=1 with a SharingMessage
 * shows it; with no message (failure, no connection) there is nothing to show.
 */
public class SharingHandler extends Handler {
    public final MainActivity activity;

    public SharingHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || !(msg.obj instanceof SharingMessage) || activity.isFinishing())
            return;
        SharingMessage sm = (SharingMessage) msg.obj;
        Dialog.DialogBuilder db = DialogFactory.createBuilder(activity);
        db.setTitle(sm.title);
        db.setMessage(sm.message);
        db.setPositiveButton(activity.getString(R.string.ok));
        db.showDialog();
    }
}
