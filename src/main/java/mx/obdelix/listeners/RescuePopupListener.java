package mx.obdelix.listeners;

/**
 * Listener for Rescue pop up callbacks.
 */
public interface RescuePopupListener {
    /**
     * If the pop up is painted it will be called.
     */
    void onPopupPainted();

    /**
     * The pop up can't be shown.
     */
    void onPopupNotPainted();

    /**
     * Called when the positive button is clicked.
     * @param action the action string
     */
    void onPositive(String action);

    /**
     * Called when the negative button is clicked.
     * @param action the action string
     */
    void onNegative(String action);

    /**
     * Called when the neutral button is clicked.
     * @param action the action string
     */
    void onNeutral(String action);

    /**
     * In case of some error.
     */
    void onPopUpError();

    /**
     * If the popup is cancelled.
     */
    void onPopupCancelled();
}
