/*
 * Fills the name-and-photo registration screen from a Facebook Graph user. For a non-null user it
 * sets the name fields, loads the profile picture into the photo view and queues that picture for
 * download. It then closes the Facebook session and passes the mapped user info to the screen. A
 * null user only logs a warning.
 */
package unnamed;

import android.content.Context;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.registration.NameAndPhotoScreen;

public class FacebookProfileCallback implements Request.GraphUserCallback {
    final NameAndPhotoScreen screen;

    public FacebookProfileCallback(NameAndPhotoScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        if (user != null) {
            UserInfoData userInfo = MiscHelpers.FacebookUserMapper.toContact(user, response);
            NameAndPhotoScreen.getLastNameField(screen).setText(user.getLastName());
            NameAndPhotoScreen.getFirstNameField(screen).setText(user.getFirstName());
            // The picture URL asks for 1024 by 1024 for this user id. The same URL feeds both the
            // small-cache image load and the queued PhotoMedia download.
            String pictureUrl = UIHelper.FacebookHelper.buildPictureUrl(String.valueOf(user.getId()), 1024, 1024);
            NameAndPhotoScreen.getUserPhoto(screen).setTag(null);
            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(ScaledBitmapLoader.getDisplay(screen), pictureUrl, NameAndPhotoScreen.getUserPhoto(screen), 0);
            PhotoMedia photoMedia = new PhotoMedia(pictureUrl, null, PhotoMedia.PhotoType.FACEBOOK);
            MediaObjectDownloadManager.getInstance().enqueueDownload(photoMedia);
            screen.closeFacebookSession((Context)screen);
            NameAndPhotoScreen.fillFromFacebookUser(screen, userInfo);
        } else {
            AppLogger.getLogger().warning("Facebook result is null! Auto-fill procedure failed!");
        }

    }
}
