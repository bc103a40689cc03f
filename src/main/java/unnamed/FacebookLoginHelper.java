package unnamed;

import com.facebook.Session;

/**
 * Facebook sign-in support of the authorization flows.
 */
public final class FacebookLoginHelper {

    private FacebookLoginHelper() {
    }

    /**
     * Called once the Facebook user's data is in hand, before the app's own Facebook login: the
     * Facebook session has done its job, so it is closed and its cached token cleared, and the
     * next Facebook sign-in starts afresh.
     */
    public static void prepare() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }
}
