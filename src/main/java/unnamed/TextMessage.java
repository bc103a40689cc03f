/*
 * MediaObject subtype whose only own behavior is reporting TEXT_MESSAGE; its constructors and
 * toJson pass straight through to MediaObject.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends MediaObject {
    public TextMessage(String localId, String servedId) {
        super(localId, servedId);
    }

    public TextMessage(String localId) {
        super(localId);
    }

    public TextMessage(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Adds no fields to the superclass JSON.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    @Override
    public MediaType getType() {
        return MediaType.TEXT_MESSAGE;
    }
}
