/*
 * Builds a POST request to "/group/create" with id 1094 and request type 4 over http. The JSON
 * body holds the group name and, only when set, a namespace. fillMessage wraps the returned
 * groupId in a GroupInfoResult and stores it as message.obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateRequest extends ApiRequest {
    private String groupName;
    private String namespace;

    public GroupCreateRequest(String group, String namespace) {
        super(1094, "/group/create");
        this.groupName = group;
        this.namespace = namespace;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    public class GroupInfoResult extends ApiCallResult<SendGroupMessageRequest> {
        private String groupId;

        public GroupInfoResult(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return this.groupId;
        }
    }

    @Override
    protected JSONObject buildJsonBody() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", this.groupName);
        // TextUtils.isEmpty counts null as empty, so a null or empty namespace leaves the key out
        // of the body.
        if (!TextUtils.isEmpty(this.namespace)) {
            obj.put("namespace", this.namespace);
        }
        return obj;
    }

    @Override
    protected void fillMessage(JSONObject response, Message message) {
        // A response with no groupId gives an empty id rather than an exception.
        message.obj = new GroupInfoResult(response.optString("groupId"));
    }
}
