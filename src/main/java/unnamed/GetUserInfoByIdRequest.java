/*
 * Sends an https GET to /account/getUserInfo with code 11602 and API version 4. The JSON body
 * holds a namespace and lists each requested user id as an entry with addressType "userId". The
 * response's "users" array is mapped, in order, to UserInfo objects, and the list is returned in a
 * UserInfoListResponse in msg.obj.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST API for getting info to a user by the userId.
 */
public class GetUserInfoByIdRequest extends ApiRequest {

    private String namespace;
    /**
     * buildBody loops over this list, so it must be non-null by then. An empty list sends an empty
     * "ids" array.
     */
    private List<String> userIds;

    public GetUserInfoByIdRequest(String namespace, List<String> userIds) {
        super(11602, "/account/getUserInfo");
        this.namespace = namespace;
        this.userIds = userIds;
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

    /**
     * Build the url request body in JSON format
     *
     * @return JSONObject containing the body of the request
     * @throws org.json.JSONException
     */
    @Override
    protected JSONObject buildBody() throws JSONException {

        JSONObject body = new JSONObject();
        body.put("namespace", this.namespace);

        JSONArray ids = new JSONArray();
        // For ids ["a1","b2"], "ids" becomes
        // [{"addressType":"userId","address":"a1"},{"addressType":"userId","address":"b2"}].
        for (String id : this.userIds){
            JSONObject obj = new JSONObject();
            obj.put("addressType", "userId");
            obj.put("address", id);
            ids.put(obj);
        }
        body.put("ids", ids);

        return body;
    }

    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) throws JSONException {
        JSONArray jsonUserArray = jResponse.getJSONArray("users");
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();

        for (int i = 0; i < jsonUserArray.length(); i++) {
            JSONObject rawUser = jsonUserArray.getJSONObject(i);
            // accountId, username, firstName and lastName are required, and a missing one throws
            // JSONException, which fails the whole list. A missing profileImageUrl becomes an
            // empty string.
            UserInfo userInfo = new UserInfo(rawUser.getString("accountId"),
                    rawUser.getString("username"),
                    rawUser.getString("firstName"),
                    rawUser.getString("lastName"),
                    rawUser.optString("profileImageUrl"));
            userInfoList.add(userInfo);
        }

        msg.obj = new UserInfoListResponse(userInfoList);
    }

    /**
     * Holds one user from the response. Only profileImageUrl is a public field that callers can
     * reassign.
     */
    public static class UserInfo {
        private String accountId;
        private String username;
        private String firstName;
        private String lastName;

        public String profileImageUrl;

        public UserInfo(String accountId, String username, String firstName, String lastName, String profileImageUrl) {
            this.accountId = accountId;
            this.username = username;
            this.firstName = firstName;
            this.lastName = lastName;
            this.profileImageUrl = profileImageUrl;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getUsername() {
            return username;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    /**
     * Wraps the parsed list as the message payload and keeps the list as given.
     */
    public static class UserInfoListResponse {
        private List<UserInfo> userInfos;

        public UserInfoListResponse(List<UserInfo> userInfos) {
            this.userInfos = userInfos;
        }

        public List<UserInfo> getUserInfos() {
            return userInfos;
        }
    }
}
