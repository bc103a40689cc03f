/*
 * Action carrying one flag, whether the media was animated, stored in JSON under "wasAnimated" and
 * reported as the ANIMATED action type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimatedMedia extends Action {
    private boolean wasAnimated;

    public AnimatedMedia(boolean wasAnimated) {
        this.wasAnimated = wasAnimated;
    }

    public AnimatedMedia(JSONObject actionObject) throws JSONException {
        super(actionObject);
        // getBoolean throws JSONException when the key is missing or not a boolean, so every JSON
        // read needs the flag that writeFields puts.
        this.wasAnimated = actionObject.getBoolean("wasAnimated");
    }

    @Override
    public void writeFields(JSONObject actionObject) throws JSONException {
        actionObject.put("wasAnimated", this.wasAnimated);
    }

    public boolean isWasAnimated() {
        return this.wasAnimated;
    }

    public void setWasAnimated(boolean wasAnimated) {
        this.wasAnimated = wasAnimated;
    }

    @Override
    public ActionType getType() {
        return ActionType.ANIMATED;
    }
}
