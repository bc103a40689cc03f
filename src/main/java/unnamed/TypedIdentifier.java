/*
 * Pairs a type string with an id string and converts them to and from a JSON object with keys type
 * and id.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a "typed" identifier.
 */
public class TypedIdentifier {
	private String type;
	private String id;
	
	public TypedIdentifier(String type, String id) {
		this.type = type;
		this.id = id;
	}
	
	public String getType() {
		return type;
	}
	
	public String getId() {
		return id;
	}
	
	public static TypedIdentifier fromJson(JSONObject json) throws JSONException {
		// getString throws JSONException when a key is missing.
		String type = json.getString("type");
		String id = json.getString("id");
		return new TypedIdentifier(type, id);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// On Android, putting null removes the key, so fromJson would then throw.
		json.put("type", this.type);
		json.put("id", this.id);
		return json;
	}
}
