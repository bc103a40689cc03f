package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This is a preview image media object. The preview image is not a publicly visible profile picture, just an image that is sent to the
 * conversation as an image.
 * </p>
 * 
 */
public class PreviewImageMedia extends MediaObject {

	public PreviewImageMedia(String serverUrl, String localPath) {
		super(serverUrl, localPath);
	}

	public PreviewImageMedia(JSONObject json) {
		super(json);
	}

	/**
	 * Starts with serverUrl "pending", so isUploadPending reports true until a server URL is set.
	 */
	public PreviewImageMedia(String localPath) {
		super(localPath);
	}

	/**
	 * Type code 3. MediaFactory maps it back to this class.
	 */
	@Override
	public MediaType getType() {
		return MediaType.PREVIEW_IMAGE;
	}

	/**
	 * Writes only the base fields.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson();
	}
}
