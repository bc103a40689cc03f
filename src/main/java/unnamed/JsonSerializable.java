/*
 * Base for objects that can turn themselves into a JSON object.
 */
package unnamed;

import org.json.JSONObject;

public abstract class JsonSerializable {
    public abstract JSONObject toJson();
}
