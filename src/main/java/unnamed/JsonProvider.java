package unnamed;

import org.json.JSONObject;

/**
 * Generates json from the current object data.
 */
interface JsonProvider {

    /**
     * Transforms the current object data to json object.
     *
     * @param data the object data
     * @return a json representation
     */
    JSONObject toJson(UserProfile data);
}
