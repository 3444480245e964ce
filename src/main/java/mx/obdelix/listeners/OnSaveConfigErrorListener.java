package mx.obdelix.listeners;

/**
 * Callback pair reporting whether saving a configuration succeeded or failed with the given
 * exception.
 */
public interface OnSaveConfigErrorListener {
    void onConfigurationSaved();
    void onSaveConfigError(Exception e);
}
