package unnamed;

/**
 * The "action" parameter of a callback link handled by DeepLinkHandler.handleCallback.
 */
public enum CallbackAction {

    INVITE("invite"),
    MORE_APPS("moreapps"),
    SETTINGS("settings"),
    REGISTRATION("registration");

    private final String action;

    CallbackAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /** Null for a null or unknown action, which the handler ignores. */
    public static CallbackAction fromString(String action) {
        for (CallbackAction value : values()) {
            if (value.action.equals(action)) {
                return value;
            }
        }
        return null;
    }
}
