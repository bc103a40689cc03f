/*
 * GETs "/account/username" over https with retry value 4 and no body. It places the returned
 * username and password flag in a UsernameLookupResult on msg.obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONObject;

public class UsernameLookupRequest extends ApiRequest {

    public UsernameLookupRequest() {
        super(1104, "/account/username");
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRetries() {
        return 4;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }


    @Override
    protected JSONObject getBody() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject object, Message msg) {
        // Missing fields do not throw: username becomes "", and hasPassword is true only when the
        // reply holds 1.
        UsernameLookupResult result = new UsernameLookupResult(
                object.optString("username"),
                object.optInt("hasPassword") == 1);
        msg.obj = result;
    }

    public class UsernameLookupResult extends AbstractRequest.ApiCallResult<UsernameLookupRequest> {

        private String username;
        private boolean hasPassword;

        public UsernameLookupResult(String username, boolean hasPassword) {
            this.username = username;
            this.hasPassword = hasPassword;
        }

        public String getUsername() {
            return username;
        }
    }
}
