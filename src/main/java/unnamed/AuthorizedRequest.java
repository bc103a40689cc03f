package unnamed;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

/**
 * Base class for requests which require one form of authorization.
 *
 */
public abstract class AuthorizedRequest extends BaseRequest {
    /**
     * Shared by header setup, redirect handling and cancellation, so all three act on the same
     * connection manager.
     */
    protected ConnectionManager session;

    public AuthorizedRequest(int requestId, ConnectionManager coreSession) {
        super(requestId);
        this.session = coreSession;
    }

    public AuthorizedRequest(int requestId) {
        this(requestId, ConnectionManager.getInstance());
    }

    @Override
    protected boolean followRedirects() {
        // Redirects are followed only when the client key equals this host string exactly; any
        // other key keeps redirects off.
        return session.getClientKey().equals("api.messenger.example");
    }

    /**
     * Add the appropriate authorization headers required for the request to be successful.
     *
     * @param client the network client targeting the request url.
     * @throws Exception on any error.
     */
    @Override
    protected void addAuthHeaders(NetworkClient client) throws Exception {
        if (shouldLogAuthorisation()) {
            String authorisationType;
            // Levels 1, 2 and 4 are single bits; anything else, for example 6 (2 | 4), is logged
            // as a combined level.
            switch (getAuthorisationLevel()) {
                case 1:
                    authorisationType = "none";
                    break;

                case 2:
                    authorisationType = "application";
                    break;

                case 4:
                    authorisationType = "user";
                    break;

                default:
                    authorisationType = "combined authorisation level: " + getAuthorisationLevel();
            }

            AppLogger.getLogger().log(Level.INFO, MessageUtils.formatTag(getTag()) + " Authorisation Level: " + authorisationType);
        }
        // The constant passed depends only on isLoginRequired(): 11 when true, 72 otherwise.
        session.addHeaders(client, getAuthorisationLevel(), isLoginRequired() ? 11 : 72, shouldCacheResponse(),
                CoreService.getInstance().isUnaddressableAccount());
    }

    @Override
    public void configureConnection(NetworkClient client) throws Exception {
        // Configure the app's current activity status for the server
        client.setHeader("x-bg", CoreApplication.getCoreInstance().isApplicationInBackground() ? "1," + IoUtils.GeneralUtils.getSecondsSinceStart() : "0");
        // x-bg is "0" in the foreground, or "1," followed by the background value when the app is
        // in the background.
        super.configureConnection(client);
    }

    /**
     * Subclasses override this to switch the constant passed to addHeaders.
     */
    public boolean isLoginRequired() {
        return false;
    }

    /**
     * Cancels this request through the current session.
     */
    @Override
    public void cancel() {
        session.getSession().cancel(this);
    }

    /**
     * Return the type of authorization required for the request to be successful.
     *
     * @return the authorization level bitmask.
     */
    protected abstract int getAuthorisationLevel();

    /**
     * Returning false drops only the log line; the auth headers are still added.
     */
    public boolean shouldLogAuthorisation() {
        return true;
    }
}
