/*
 * Action subclass that records a relationship state with a target user at a verification time. It
 * is serialised to and from JSON under three field names, and getType tags it as INSTAGRAM.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramRelationship extends Action {
	
	private long verificationTime;
	private int relationshipState;
	private String targetUserId;

	public InstagramRelationship(long verificationTime, int relationshipState, String targetUserId) {
		this.verificationTime = verificationTime;
		this.relationshipState = relationshipState;
		this.targetUserId = targetUserId;
		Checks.require(DebugFlags.enabled && targetUserId.endsWith("_"), "the user id is not properly encoded for query");
	}

	/**
	 * super(json) restores the Action fields. getLong, getInt and getString throw JSONException if
	 * a key is missing or has the wrong type.
	 */
	public InstagramRelationship(JSONObject json) throws JSONException {
		super(json);
		this.verificationTime = json.getLong("verificationTime");
		this.relationshipState = json.getInt("relationshipState");
		this.targetUserId = json.getString("targetUserId");
	}

	@Override
	public void writeFields(JSONObject root) throws JSONException {
		root.put("verificationTime", this.verificationTime);
		root.put("relationshipState", this.relationshipState);
		root.put("targetUserId", this.targetUserId);
	}

	@Override
	public Action.ActionType getType() {
		return Action.ActionType.INSTAGRAM;
	}

	/**
	 * Appends an underscore to the decimal id, e.g. 42 becomes "42_", the suffix the first
	 * constructor's check looks for.
	 */
	public static String encodeUserId(long userId) {
		return userId + "_";
	}
	
}
