/*
 * An eagerly created singleton that dispatches by reflection: subscribers sit in a list guarded by
 * this object's lock, and post() copies that list and then, outside the lock, calls each public
 * one-argument onEvent whose parameter type accepts the event.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide bus of the ad library. post() hands an event to each subscriber's public
 * onEvent(&lt;event type&gt;) method, on the caller's thread.
 */
public class EventHub {
    private static final EventHub INSTANCE = new EventHub();
    private final List<Object> subscribers = new ArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /** Throws when the subscriber has no public onEvent method. */
    public synchronized void register(Object subscriber) {
        // getMethods sees public methods only, inherited ones included; the parameter type is not
        // checked here, so any one-argument onEvent qualifies.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1) {
                if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
                return;
            }
        }
        throw new IllegalArgumentException(subscriber.getClass() + " has no public onEvent method");
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            // The copy lets onEvent register or unregister subscribers without touching this
            // delivery, and no lock is held during the calls.
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                // Every matching overload runs: a String event reaches both onEvent(String) and
                // onEvent(Object). A null event matches none, and a primitive parameter never
                // matches.
                if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // The failure is logged and delivery goes on; when onEvent itself threw,
                        // getCause() is that exception.
                        AdLog.error("EventHub", "onEvent failed: " + e.getCause());
                    }
                }
            }
        }
    }
}
