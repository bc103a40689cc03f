package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media object (must be extended).
 * 
 */
public abstract class MediaObject {

    /**
     * The media type.
     * 
     */
    public enum MediaType {

        /** just a text message. */
        TEXT_MESSAGE(1),

        /** a profile picture. */
        PROFILE_PICTURE(2),

        /**
         * a preview image of an image that is sent into the conversation, not for profile pictures or contact pictures.
         */
        PREVIEW_IMAGE(3),

        /** a text message with an attached media (ex: an image). */
        RICH_MEDIA(4),

        /** An image of a contact. */
        CONTACT_PICTURE(5),

        /** Instagram Account. */
        INSTAGRAM(6),

        /** a Chat Me Up item. */
        CHAT_ME_UP(7);

        private int typeCode;

        private MediaType(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return typeCode;
        }

        /**
         * Gets a media type from a type code.
         * 
         * @param typeCode
         *            the type code.
         * @return the media object type.
         */
        public static MediaType getFromType(int typeCode) {

            for (MediaType type : MediaType.values()) {
                if (typeCode == type.getTypeCode()) {
                    return type;
                }
            }

            Preconditions.require(false, "unknown type code: " + typeCode);
            return null;
        }

    }

    protected String serverUrl;
    protected String localPath;

    /**
     * Marks the object as not yet uploaded by using the "pending" server URL. isUploadPending
     * relies on this exact string.
     */
    public MediaObject(String localPath) {
        this.localPath = localPath;
        this.serverUrl = "pending";
    }

    public static class MediaFactory {

        /**
         * Types without a case, CHAT_ME_UP included, reach the default branch and give null if the
         * check returns.
         */
        public static MediaObject create(JSONObject jsonObject, MediaType type) {

            switch (type) {

                case TEXT_MESSAGE:
                    return new TextMessage(jsonObject);

                case PROFILE_PICTURE:
                    return new PhotoMedia(jsonObject);

                case PREVIEW_IMAGE:
                    return new PreviewImageMedia(jsonObject);

                case RICH_MEDIA:
                    return new RichMediaMessage(jsonObject);

                case CONTACT_PICTURE:
                    return new ContactPictureMedia(jsonObject);
                case INSTAGRAM:
                    return new InstagramAccount(jsonObject);

                default:
                    Checks.require(false, "unknown type: " + type);
            }

            return null;
        }
    }

    public MediaObject(String serverUrl, String localPath) {
        this.localPath = localPath;
        this.serverUrl = serverUrl;
    }

    /**
     * optString gives "" for a missing key, so neither field is null after this. With debug checks
     * on, an empty serverUrl throws; otherwise the object keeps the empty URL.
     */
    public MediaObject(JSONObject json) {
        serverUrl = json.optString("serverUrl");
        localPath = json.optString("localPath");
        Preconditions.require(DebugFlags.enabled && !TextUtils.isEmpty(serverUrl), "media url is empty!");
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    /** The server URL, under the name the download and display code use. */
    public String getUrl() {
        return getServerUrl();
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public abstract MediaType getType();

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * The key names must match the JSON constructor and fromJson. A null field drops its key, and
     * reading it back gives "".
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("serverUrl", serverUrl);
        json.put("localPath", localPath);
        json.put("type", getType().getTypeCode());
        return json;
    }

    /**
     * Converts a list of media objects to a json object.
     * 
     * @param mediaList
     *            the list of media objects.
     * @return a JSON object holding the media objects array, or null.
     */
    public static JSONObject toMediaObjectsJson(List<MediaObject> mediaList) {

        if (mediaList == null || mediaList.size() <= 0)
            return null;

        try {

            JSONArray jsonArray = new JSONArray();
            for (MediaObject aMedia : mediaList) {
                jsonArray.put(aMedia.toJson());
            }

            JSONObject json = new JSONObject();
            json.put("mediaObjects", jsonArray);

            return json;

        } catch (JSONException e) {
            AppLogger.getInstance().log(Level.SEVERE, e);
        }

        Checks.require(false, "cannot convert a media object to json.");
        return null;
    }

    /**
     * A null input gives null without running the check.
     */
    public static JSONObject toJsonOrNull(MediaObject mediaObject) {

        if (mediaObject == null) {
            return null;
        }

        try {
            return mediaObject.toJson();
        } catch (JSONException e) {
            AppLogger.getInstance().log(Level.SEVERE, e);
        }

        Checks.require(false, "cannot convert a media object to json.");
        return null;
    }

    /**
     * Malformed JSON or a missing "type" is logged and gives null.
     */
    public static MediaObject fromJson(String json) {

        MediaObject mediaObjectResult = null;
        try {

            JSONObject mediaObjectRaw = new JSONObject(json);

            mediaObjectResult = MediaFactory.create(mediaObjectRaw,
                    MediaType.getFromType(mediaObjectRaw.getInt("type")));

        } catch (JSONException e) {
            AppLogger.getInstance().log(Level.SEVERE, e);
        }

        return mediaObjectResult;
    }

    /**
     * Any JSON error throws away the items already parsed and gives null. An empty array gives an
     * empty list. A null from the factory is added to the list as a null entry.
     */
    public static List<MediaObject> fromJsonArray(String json) {

        List<MediaObject> mediaObjects = null;
        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONArray mediaObjectsRaw = jsonObject.getJSONArray("mediaObjects");
            mediaObjects = new ArrayList<MediaObject>();

            for (int i = 0; i < mediaObjectsRaw.length(); i++) {
                // Each element must be a JSON object. Any other value throws ClassCastException,
                // which is not caught here.
                JSONObject mediaObjectRaw = (JSONObject)mediaObjectsRaw.get(i);

                MediaObject aMediaObject = MediaFactory.create(mediaObjectRaw,
                        MediaType.getFromType(mediaObjectRaw.getInt("type")));
                mediaObjects.add(aMediaObject);
            }

        } catch (JSONException e) {
            AppLogger.getInstance().log(Level.SEVERE, e);
            return null;
        }

        return mediaObjects;
    }

    /**
     * Checks if the media object has a pending upload.
     * 
     * @param mediaObject
     *            the media object to check.
     * @return true if the upload is pending.
     */
    public static boolean isUploadPending(MediaObject mediaObject) {
        return mediaObject != null && !TextUtils.isEmpty(mediaObject.getLocalPath()) && "pending".equals(mediaObject.getServerUrl());

    }

    @Override
    public String toString() {
        return "MediaObject type: " + getType().toString() + ", serverUrl = " + serverUrl + ", localUrl = " + localPath;
    }

}
