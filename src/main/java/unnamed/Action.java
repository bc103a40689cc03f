/*
 * Actions are serialized to JSON by writing the type code first and then each subclass's own
 * fields. They are read back by parseList, which picks a subclass from the code and hands the
 * whole JSON object to that subclass's constructor.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * An action with a type code that can be written to JSON.
 *
 */
public abstract class Action {

    /**
     * The different types of actions.
     */
    public enum ActionType {

        CONSUMED(1), ANIMATED(2), INSTAGRAM(3);

        private int code;

        private ActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear scan of the three codes; an unmatched code reaches Checks.require(false, ...)
         * and, if that returns, yields null.
         */
        public static ActionType fromCode(int code) {
            for (ActionType type : ActionType.values()) {
                if (code == type.getCode()) {
                    return type;
                }
            }

            Checks.require(false, "code not found: " + code);
            return null;
        }

    }

    public abstract ActionType getType();

    public Action(JSONObject json) {
    }

    public Action() {

    }

    /**
     * The type is put before writeFields runs, so a subclass that also writes "type" would replace
     * the code.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType().getCode());
        writeFields(json);
        return json;
    }

    public abstract void writeFields(JSONObject json) throws JSONException;

    /**
     * Reads the actions that toJson wrote, one object or an array of them, each by its type code;
     * null on bad JSON.
     */
    public static List<Action> parseList(String json) {
        List<Action> actions = new ArrayList<Action>();
        try {
            // A string whose trimmed text starts with "{" is wrapped as a one-item array; for
            // example {"type":2} gives a list holding one AnimatedMedia.
            JSONArray array = json.trim().startsWith("{") ? new JSONArray().put(new JSONObject(json)) : new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ActionType type = ActionType.fromCode(item.getInt("type"));
                // If fromCode returns null for an unknown code, no branch matches and that item is
                // skipped rather than added.
                if (type == ActionType.CONSUMED) {
                    actions.add(new ConsumedResponse(item));
                } else if (type == ActionType.ANIMATED) {
                    actions.add(new AnimatedMedia(item));
                } else if (type == ActionType.INSTAGRAM) {
                    actions.add(new InstagramRelationship(item));
                }
            }
        } catch (JSONException e) {
            AppLogger.getLogger().log(Level.WARNING, e);
            // Any items parsed before the failure are discarded; the caller gets null, not a
            // partial list.
            return null;
        }
        return actions;
    }
}
