package unnamed;

import com.android.utilities.AndroidUtilities;

import mx.midavel.R;

/**
 * Configuración de una notificación: icono, canal e id.
 */
public class NotificationConfig {

    public int icon;
    public String channelId;
    public int id;

    /**
     * Notificaciones push (NotificationService): el icono.
     */
    public static class RequestBuilder {
        private final NotificationConfig config = new NotificationConfig();

        public RequestBuilder setIcon(int icon) {
            config.icon = icon;
            return this;
        }

        public NotificationConfig build() {
            return config;
        }
    }

    /**
     * Notificación del update manager, en su canal.
     */
    public static class Builder {
        public NotificationConfig build() {
            NotificationConfig config = new NotificationConfig();
            config.icon = R.drawable.ic_stat_updatemanager_update;
            config.channelId = AndroidUtilities.getNotificationChannelForUpdateManager().getId();
            config.id = 4001;
            return config;
        }
    }
}
