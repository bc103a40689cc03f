/*
 * Converts a TrackItem to JSON and back under a version number; only version 1 is handled. The
 * item's name is stored under effectIconURL and its source under audioFileMimeType, and
 * parseEffect reads them back into the TrackItem constructor's (name, duration, source) order.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The json serializer for {@link TrackItem}
 *
 */
public class AudioEffectSerializer extends JsonConverter {

    AudioEffectSerializer() {
    }

    @Override
    public JSONObject toJson(MediaTypeSource source, int version) throws JSONException {
        TrackItem trackEffect = (TrackItem)source;
        JSONObject effectJson = null;
        // Other versions leave effectJson null after Checks.require.
        switch (version) {
            case 1:
                effectJson = new JSONObject();
                effectJson.put("effectIconURL", trackEffect.getName());
                effectJson.put("audioFileMimeType", trackEffect.getSource());
                effectJson.put("duration", trackEffect.getDuration());
                break;
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return effectJson;
    }

    @Override
    public MediaTypeSource fromJson(JSONObject json, int version) {
        return parseEffect(json, version);
    }

    public TrackItem parseEffect(JSONObject json, int version) {
        switch (version) {
            case 1:
                String effectIconUrl = json.optString("effectIconURL");
                String audioFileMimeType = json.optString("audioFileMimeType");
                // optLong and optString never fail on missing keys: a missing duration becomes 0
                // and missing strings become "".
                Long duration = json.optLong("duration");
                return new TrackItem(effectIconUrl, duration, audioFileMimeType);
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return null;
    }

}
