package unnamed;

import com.android.utilities.Strings;

/**
 * The app's notification channels. Channel ids are MD5 hashes of their names.
 */
public enum NotificationChannels {
    DOWNLOADS("Descargas");

    private final String name;

    NotificationChannels(String name) {
        this.name = name;
    }

    public String getId() {
        return Strings.md5(name);
    }
}
