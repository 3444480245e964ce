package unnamed;

/**
 * Callbacks del update manager hacia la pantalla registrada (ayuda de instalación manual, diálogo de progreso,
 * mensaje de update y paquete viejo a desinstalar).
 */
public interface UpdateScreenListener {

    void showManualInstallHelp(int reason);

    void onDialogShown();

    void onDialogHidden();

    void onMessageAccepted(String title);

    void onMessageRejected(String title);

    default void showUninstallDialog(String packageName) {
    }
}
