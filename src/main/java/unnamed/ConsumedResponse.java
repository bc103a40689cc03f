/*
 * Keeps one flag that round-trips through JSON. The JSON constructor reads "consumed" with
 * optBoolean, so a missing or non-boolean value gives false. writeFields puts the flag back under
 * the same key, and getType tags the object as CONSUMED.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message metadata telling whether a consumable (disappearing) message has been consumed.
 */
public class ConsumedResponse extends Action {
    private boolean consumed;

    public ConsumedResponse(boolean consumed) {
        this.consumed = consumed;
    }

    public ConsumedResponse(JSONObject json) {
        super(json);
        this.consumed = json.optBoolean("consumed");
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    @Override
    public ActionType getType() {
        return ActionType.CONSUMED;
    }

    @Override
    public void writeFields(JSONObject json) throws JSONException {
        json.put("consumed", consumed);
    }
}
