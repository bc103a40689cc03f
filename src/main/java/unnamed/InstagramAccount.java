/*
 * Media object built from a JSON message and typed as INSTAGRAM. Its JSON output is the parent's,
 * unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramAccount extends MediaObject {

    public InstagramAccount(JSONObject message) {
        super(message);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    @Override
    public MediaType getType() {
        return MediaType.INSTAGRAM;
    }
}
