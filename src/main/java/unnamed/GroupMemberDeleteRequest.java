/*
 * Removes a group member with a DELETE over https to "/group/member", using request code 1095 and
 * a body of {"groupId": id}. The response is not read, and msg.obj is left unset.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberDeleteRequest extends ApiRequest {

	private String groupId;

	public GroupMemberDeleteRequest(String groupId) {
		super(1095, "/group/member");

		this.groupId = groupId;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getRetryCount() {
		return 4;
	}

	@Override
	protected String getHttpMethod() {
		return "DELETE";
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("groupId", groupId);
		return jsonObject;
	}

	@Override
	protected void parseResponse(JSONObject jsonObject, Message msg) {
	}

}
