/*
 * Fetches a group's member list with an HTTPS GET and turns the reply into a GroupMembersResult.
 * The constructor fixes the path and the group id, and toJson sends that id. parseResponse reads
 * the members array and builds each entry with GroupMember.fromJson. It then runs the list through
 * filterMembers before storing the result in the message's obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersRequest extends ApiRequest {
    private String groupId;
    private long since = -1;

    public GroupMembersRequest(String groupId, long since) {
        super(1096, "/group/members");
        this.groupId = groupId;
        // Only a positive since adds the query parameter, so 0 or -1 sends none. The since field
        // itself is left at its default here.
        if (since > 0) {
            addParam("since", since + "");
        }
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        return jsonObject;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, Message msg) throws JSONException {
        // getJSONArray throws JSONException when members is missing or is not an array.
        // optJSONObject yields null for entries that are not objects.
        JSONArray array = jsonObject.getJSONArray("members");
        List<GroupMember> members = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            members.add(GroupMember.fromJson(array.optJSONObject(i)));
        }
        msg.obj = new GroupMembersResult(groupId, filterMembers(members));
    }

    public class GroupMembersResult extends ApiCallResult<GroupMembersRequest> {
        private String groupId;
        private List<GroupMember> members;

        public GroupMembersResult(String groupId, List<GroupMember> members) {
            super();
            this.groupId = groupId;
            this.members = members;
        }

        public String getGroupId() {
            return groupId;
        }

        public List<GroupMember> getMembers() {
            return members;
        }
    }

    /**
     * Keeps only members that have a primary address, in their original order, and edits the kept
     * members in place.
     */
    private List<GroupMember> filterMembers(List<GroupMember> members) {
        List<GroupMember> filteredMembers = new ArrayList<>();
        for (GroupMember member: members) {
            if (member.hasPrimaryAddress()) {
                // members without first and last name get a fallback value
                if (TextUtils.isEmpty(member.getFirstName()) && TextUtils.isEmpty(member.getLastName())) {
                    member.setFirstName(member.getPrimaryAddress());
                }
                filteredMembers.add(member);
            }
        }
        return filteredMembers;
    }
}
