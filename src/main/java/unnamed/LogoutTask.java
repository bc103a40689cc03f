/*
 * Logout runs the startup task's background work, then resets authorization, notifications and
 * caches and closes the Facebook session.
 */
package unnamed;

import com.facebook.Session;
import com.galvidex.core.app.CoreApplication;

public class LogoutTask extends StartupTask {

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = super.doInBackground(params);
		AuthorizationManager.destroyInstance();
		NotificationHelper.destroy();
		NotificationHelper.init();
		CacheManager.getInstance().clearAll();
        closeFacebookSession();
		return success && true;
	}

    public static void closeFacebookSession() {
        Session session = Session.getActiveSession();
        if(null==session) {
            // Without an active session, one restored from cache is opened so that its stored
            // token can still be cleared.
            session = Session.openActiveSessionFromCache(CoreApplication.getCoreInstance().getApplicationContext());
        }

        if(null!=session && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

}
