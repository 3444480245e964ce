package unnamed;

/** The button of a Dialog that was pressed. */
public enum DialogCallback {
    POSITIVE, NEGATIVE, NEUTRAL
}
