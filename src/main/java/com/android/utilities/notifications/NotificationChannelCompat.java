package com.android.utilities.notifications;

/**
 * Describes a notification channel; AndroidUtilities.init creates it on Android O and later.
 */
public class NotificationChannelCompat {

    public final String id;
    public final String name;
    public final int importance;

    public NotificationChannelCompat(String id, String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    public String getId() {
        return id;
    }
}
