/*
 * An ApiRequest that sends a group id and a new group name as a JSON body by POST over https to
 * /group/update. It reports a retry count of 4.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUpdateRequest extends ApiRequest
{
	private String groupId;
	private String groupName;

	public GroupUpdateRequest(String groupId, String groupName)
	{
		super(1099, "/group/update");
		this.groupId = groupId;
		this.groupName = groupName;
	}

	@Override
	protected String getScheme()
	{
		return "https";
	}

	@Override
	protected int getRetryCount()
	{
		return 4;
	}

	@Override
	protected String getHttpMethod()
	{
		return "POST";
	}

	@Override
	protected JSONObject buildJsonBody() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		// The name goes out under the key "name", not "groupName".
		jsonObject.put("groupId", groupId);
		jsonObject.put("name", groupName);

		return jsonObject;
	}

	/**
	 * Empty: nothing in the response is read.
	 */
	@Override
	protected void handleResponse(JSONObject response, Message message)
	{

	}

}
