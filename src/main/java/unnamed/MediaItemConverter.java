/*
 * Converts a ChatagramPayload to and from a JSONObject of ten fields for a given format version.
 * fromJson passes straight to parseMedia, so its result can be fed back into toJson. The owner ID
 * travels as a decimal string and every other field as its JSON type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts ChatagramPayload to and from JSON. Only version 1 is handled in either direction.
 */
public class MediaItemConverter extends JsonConverter {



    @Override

    public MediaTypeSource fromJson(JSONObject jsonObject, int version)

            throws JSONException {

        return parseMedia(jsonObject, version);

    }



    MediaItemConverter() {

    }



    @Override

    public JSONObject toJson(MediaTypeSource mediaTypeSource, int version)

            throws JSONException {

        // This stays null for any version other than 1.
        JSONObject jsonObject = null;

        // Any MediaTypeSource that is not a ChatagramPayload throws ClassCastException here.
        ChatagramPayload mediaObject = (ChatagramPayload) mediaTypeSource;

        switch (version) {

            case 1:

                jsonObject = new JSONObject();

                // Written as a string, for example 42 becomes "42". parseMedia turns it back with
                // Long.parseLong.
                jsonObject.put("ownerUserId", String.valueOf(mediaObject.getOwnerUserId()));

                // JSONObject.put with a null value removes the key, so a null URL is simply absent
                // from the output and parses back as the empty string.
                jsonObject.put("imageStdResUrl", mediaObject.getImageStdResUrl());

                jsonObject.put("imageLowResUrl", mediaObject.getImageLowResUrl());

                jsonObject.put("imageThumbUrl", mediaObject.getImageThumbUrl());

                jsonObject.put("videoStdResUrl", mediaObject.getVideoStdResUrl());

                jsonObject.put("videoLowResUrl", mediaObject.getVideoLowResUrl());

                jsonObject.put("mediaId", mediaObject.getMediaId());

                jsonObject.put("ownerUsername", mediaObject.getOwnerUsername());

                jsonObject.put("ownerProfilePictureUrl", mediaObject.getOwnerProfilePictureUrl());

                jsonObject.put("ownerIsPrivate", mediaObject.isOwnerPrivate());

                break;

            // For any other version the result is null, unless Checks.require throws.
            default:

                Checks.require(false, "unknown version: " + version);

                break;

        }

        return jsonObject;

    }



    public ChatagramPayload parseMedia(JSONObject jsonObject, int version) throws JSONException {



        ChatagramPayload result = null;

        switch (version) {

            case 1:

                // optString returns "" for a missing key. Long.parseLong("") then throws, so a
                // payload without ownerUserId fails to parse.
                String ownerUserId = jsonObject.optString("ownerUserId");

                try {

                    long ownerIdLong = Long.parseLong(ownerUserId);

                    String imageStdResUrl = jsonObject.optString("imageStdResUrl");

                    String imageLowResUrl = jsonObject.optString("imageLowResUrl");

                    String imageThumbUrl = jsonObject.optString("imageThumbUrl");

                    String videoStdResUrl = jsonObject.optString("videoStdResUrl");

                    String videoLowResUrl = jsonObject.optString("videoLowResUrl");

                    String mediaId = jsonObject.optString("mediaId");

                    String ownerUsername = jsonObject.optString("ownerUsername");

                    String ownerProfilePictureUrl = jsonObject.optString("ownerProfilePictureUrl");

                    // A missing or non-boolean ownerIsPrivate is read as true, which treats the
                    // owner as private.
                    boolean ownerIsPrivate = jsonObject.optBoolean("ownerIsPrivate", true);

                    result = new ChatagramPayload(ownerIdLong, imageStdResUrl, imageLowResUrl, imageThumbUrl,

                            videoStdResUrl, videoLowResUrl, mediaId,

                            ownerUsername, ownerProfilePictureUrl, ownerIsPrivate);

                } catch (NumberFormatException e) {

                    // The NumberFormatException is not chained, so the message is the only clue
                    // about which field failed.
                    throw new JSONException("cannot parse ownerUserId!");

                }

                break;

            default:

                // This mirrors toJson: the result stays null here unless Checks.require throws.
                Checks.require(false, "unknown version: " + version);

                break;

        }

        return result;

    }

}
