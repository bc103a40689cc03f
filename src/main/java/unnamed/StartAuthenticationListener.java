package unnamed;

/**
 * Told when the user taps the account row of the settings while not logged in, to start the
 * registration / login flow.
 */
public interface StartAuthenticationListener {
    void startAuthentication();
}
