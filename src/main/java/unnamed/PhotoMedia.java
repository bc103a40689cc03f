/*
 * Media object for a profile picture with an owner id and an optional photo type. It adds these
 * two fields to the MediaObject JSON and reads them back. Its media type is always
 * PROFILE_PICTURE.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoMedia extends MediaObject {
    private PhotoType photoType;
    private String ownerId = "";

    public enum PhotoType {
        FACEBOOK,
        PINGER_PROFILE,
        INSTAGRAM_PROFILE
    }

    public PhotoMedia(String url, String path) {
        super(url, path);
    }

    public PhotoMedia(String url, String path, PhotoType photoType) {
        this(url, path);
        this.photoType = photoType;
    }

    public PhotoMedia(String path) {
        super(path);
    }

    public PhotoMedia(JSONObject jsonObject) {
        super(jsonObject);
        this.ownerId = jsonObject.optString("ownerId");
        String photoTypeStr = jsonObject.optString("photoType");
        // A missing or empty "photoType" leaves the type null; a name not in PhotoType makes
        // valueOf throw IllegalArgumentException.
        if (!TextUtils.isEmpty(photoTypeStr)) {
            this.photoType = PhotoType.valueOf(photoTypeStr);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jobj = super.toJson();
        jobj.put("ownerId", ownerId);
        // The type is written only when set, which matches how the reader treats an absent key.
        if (this.photoType != null) {
            jobj.put("photoType", getPhotoType().toString());
        }
        return jobj;
    }

    @Override
    public MediaType getType() {
        return MediaType.PROFILE_PICTURE;
    }

    /** The user id of the account the photo belongs to; empty when it was not given. */
    public String getOwnerId() {
        return ownerId;
    }

    public PhotoType getPhotoType() {
        return this.photoType;
    }
}
