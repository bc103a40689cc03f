package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The json serializer for {@link VideoChatMessage}: its text, song url and duration.
 */
public class SongTextSerializer extends JsonConverter {

    SongTextSerializer() {
    }

    /**
     * Only version 1 is written; any other version runs the check and gives null.
     */
    @Override
    public JSONObject toJson(MediaTypeSource source, int version) throws JSONException {
        VideoChatMessage message = (VideoChatMessage) source;
        JSONObject json = null;
        switch (version) {
            case 1:
                json = new JSONObject();
                json.put("text", message.getSessionId());
                json.put("songURL", message.getSessionUrl());
                json.put("duration", message.getDuration());
                break;
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return json;
    }

    /**
     * Missing keys give "" and 0.
     */
    @Override
    public MediaTypeSource fromJson(JSONObject json, int version) {
        switch (version) {
            case 1:
                return new VideoChatMessage(json.optString("text"), json.optString("songURL"), json.optInt("duration"));
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return null;
    }
}
