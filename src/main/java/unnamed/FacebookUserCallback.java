/*
 * Handles the result of a Facebook Graph user request for the account info screen. It first queues
 * a download of the user's profile picture, then reacts to any request error. The session captured
 * at construction is compared with the active one, so results from a replaced session are not used
 * for the picture.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.galvidex.coreui.activities.CoreAccountInfoScreen;
import com.galvidex.coreui.util.UIHelper;

public class FacebookUserCallback implements Request.GraphUserCallback {
    final Session session;
    final CoreAccountInfoScreen coreAccountInfoScreen;

    public FacebookUserCallback(CoreAccountInfoScreen screen, Session session) {
        this.coreAccountInfoScreen = screen;
        this.session = session;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        // Both checks must pass: the captured session must still be the active one, and the
        // request must have returned a user.
        if (this.session == Session.getActiveSession() && user != null) {
            // The picture is requested at 1024 by 1024 with no local path yet, and tagged as a
            // FACEBOOK photo.
            MediaObjectDownloadManager.getInstance().enqueueDownload(new PhotoMedia(UIHelper.FacebookHelper.buildPictureUrl(user.getId(), 1024, 1024), null, PhotoMedia.PhotoType.FACEBOOK));
        }
        // Error handling runs whether or not the picture step ran. A reopen-session error reopens
        // it; an error without an HTTP status is handed to the UI thread.
        if (response.getError() != null) {
            FacebookRequestError error = response.getError();
            if (error.getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION) {
                CoreAccountInfoScreen.openSessionFromScreen(this.coreAccountInfoScreen);
            } else if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                this.coreAccountInfoScreen.runOnUiThread(new AccountInfoScreenRunnable(this));
            }
        }
    }
}
