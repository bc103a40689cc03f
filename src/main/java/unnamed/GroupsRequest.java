/*
 * HTTPS GET request to /groups at authorisation level 4 with no payload, optionally narrowed by a
 * since header. parseJson turns the groups array into ThreadInfo items, each with an optional
 * photo. It also reads membersAllowed and the server's now timestamp. All three values are stored
 * together in a GroupsResult on message.obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsRequest extends ApiRequest {

    private long since;

    public GroupsRequest(long since) {
        super(1097, "/groups");
        this.since = since;

        // Only a positive since adds the header; 0 or a negative value leaves it out entirely.
        if (since > 0) {
            addHeader("since", IoUtils.TimeFormat.formatFullTimestamp(since));
        }
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildPayload() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject, Message message) throws JSONException, BatchException {
        List<ThreadInfo> groups = new ArrayList<ThreadInfo>();
        JSONArray jsonArray = jsonObject.optJSONArray("groups");
        // A missing groups array yields an empty list rather than an error.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            String imagePath = object.optString("imageUrl");
            PhotoMedia image = null;
            // Both an empty imageUrl and the literal text null mean the group has no image.
            if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("null")) {
                image = new PhotoMedia(imagePath, null);
            }
            groups.add(new ThreadInfo(object.optString("id"), object.optString("name"), image));
        }

        // optInt gives 0 when membersAllowed is absent.
        int membersAllowed = jsonObject.optInt("membersAllowed");
        long now = 0;
        try {
            // now is required: getString throws JSONException when it is absent, and a timestamp
            // that fails to parse is wrapped in a BatchException.
            now = IoUtils.TimeFormat.parseFullTimestamp(jsonObject.getString("now"));
        } catch (ParseException e) {
            throw new BatchException(e);
        }

        message.obj = new GroupsResult(groups, membersAllowed, now);
    }

    public class GroupsResult extends AbstractRequest.ApiCallResult<GroupsRequest> {

        private List<ThreadInfo> groups;
        private int membersAllowed;
        private long now;

        public GroupsResult(List<ThreadInfo> groups, int membersAllowed, long now) {
            this.groups = groups;
            this.membersAllowed = membersAllowed;
            this.now = now;
        }

        public List<ThreadInfo> getGroups() {
            return groups;
        }

        public long getNow() {
            return now;
        }
    }
}
