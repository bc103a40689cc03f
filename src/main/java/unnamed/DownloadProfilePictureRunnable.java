/*
 * Downloads the user's own profile picture, with the superclass doing the download. On completion,
 * the local file path is saved as the profile picture setting and a message with what 4008,
 * carrying the media, is posted on the EventBus.
 */
package unnamed;

import android.os.Message;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadProfilePictureRunnable extends DownloadMediaObjectRunnable {


	public DownloadProfilePictureRunnable(PhotoMedia mediaToDownload) {
		super(mediaToDownload);
	}

	public DownloadProfilePictureRunnable(JSONObject obj) throws JSONException {
		super(obj);
	}

	@Override
	protected MediaObject getMediaObject() {
		return downloadFile();
	}

	protected PhotoMedia downloadFile() {
		return (PhotoMedia) super.getMediaObject();
	}

	@Override
	protected void onDownloadComplete() {
		// The setting is written before the event is posted, so listeners that react to the
		// message already find the new path stored.
		String path = downloadFile().getLocalPath();
        AppSettings.Profile.setProfilePicture(path);
		AppLogger.getLogger().log(Level.INFO, "DownloadProfilePictureRunnable: saving local profile picture: " + path);
		Message msg = Message.obtain();
		msg.obj = downloadFile();
		msg.what = 4008;
		EventBus.getInstance().post(msg);
	}
}
