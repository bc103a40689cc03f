/*
 * Searches accounts by username with a GET to /account/getUserListByUsername/mango, using code
 * 11603 and API version 4. The body carries the search text, and the startIndex and count headers
 * ask for the first page of 20 results. Each entry of the response's "users" array becomes a
 * MangoContact, and the list is returned in a UserSearchResponse in msg.obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchRequest extends ApiRequest {
    private String username;

    /**
     * These are sent as headers only once, in the constructor, and nothing in this class changes
     * them afterwards, so each search asks for results 0 through 19.
     */
    private int startIndex = 0;
    private int count = 20;

    public UserSearchRequest(String username) {
        super(11603, "/account/getUserListByUsername/mango");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(username), "username should be valid!");
        this.username = username;

        // The field initializers have already run, so these headers carry "0" and "20".
        addHeader("startIndex", Integer.toString(startIndex));
        addHeader("count", Integer.toString(count));
    }

    /**
     * Both this override and getRequestMethod return GET.
     */
    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getApiVersion() {
        return 4;
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {

        JSONObject body = new JSONObject();
        body.put("username", this.username);

        return body;
    }

    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) throws JSONException {
        JSONArray jsonUserArray = jResponse.getJSONArray("users");
        List<MangoContact> userList = new ArrayList<MangoContact>();

        for (int i = 0; i < jsonUserArray.length(); i++) {
            JSONObject rawUser = jsonUserArray.getJSONObject(i);
            // Only accountId and username are required. Missing names or a missing image URL
            // become empty strings, and the last argument is 0 for every result.
            MangoContact user = new MangoContact(rawUser.getString("accountId"),
                                                    rawUser.getString("username"),
                                                    rawUser.optString("firstName"),
                                                    rawUser.optString("lastName"),
                                                    rawUser.optString("profileImageUrl"), 0);
            userList.add(user);
        }

        msg.obj = new UserSearchResponse(userList);
    }

    /**
     * A non-static inner class, so each response keeps a reference to the request that created it.
     */
    public class UserSearchResponse extends AbstractRequest.ApiCallResult<UserSearchRequest> {
        private List<MangoContact> users;

        public UserSearchResponse(List<MangoContact> users) {
            this.users = users;
        }

        public List<MangoContact> getUsers() {
            return users;
        }

    }
}
