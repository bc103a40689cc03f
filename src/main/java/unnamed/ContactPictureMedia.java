package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The model object to hold the picture image for a contact.
 *
 */
public class ContactPictureMedia extends MediaObject {

    public ContactPictureMedia(String serverUrl, String localUrl) {
        super(serverUrl, localUrl);
    }

    public ContactPictureMedia(JSONObject json) {
        super(json);
    }

    /**
     * Gives type code 5 in the JSON output. MediaFactory uses that code to rebuild a
     * ContactPictureMedia.
     */
    @Override
    public MediaType getType() {
        return MediaType.CONTACT_PICTURE;
    }

    /**
     * Writes only the base fields: serverUrl, localPath and type.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

}
