package unnamed;

/** The button of a Dialog that was pressed. */
public enum DialogAction {
    POSITIVE, NEGATIVE, NEUTRAL
}
