/*
 * A lazily created singleton; subscribers sit in a copy-on-write list, and post() queues delivery
 * on the main looper, so it returns at once even when called on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide event bus. Each posted event reaches every registered subscriber on the main thread.
 */
public class EventDispatcher {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static EventDispatcher instance;
    /**
     * Copy-on-write lets a subscriber unregister inside onEvent without breaking the running loop,
     * which sees the list as it was when delivery began.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) instance = new EventDispatcher();
        return instance;
    }

    public void register(Subscriber subscriber) {
        // A subscriber registered twice still gets each event once.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        handler.post(() -> {
            for (Subscriber subscriber : subscribers) subscriber.onEvent(event);
        });
    }
}
