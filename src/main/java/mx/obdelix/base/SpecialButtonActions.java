package mx.obdelix.base;

/**
 * Fixed action keywords, each paired with the lowercase string that asString returns.
 */
public enum SpecialButtonActions {

    CLEAR_CACHE("clear_cache"),
    SETTINGS("settings"),
    FINISH_APP("finish"),
    CONTINUE("continue"),
    NONE("none");

    public String action;

    SpecialButtonActions(String action) {
        this.action = action;
    }

    public String asString() {
        return action;
    }
}
