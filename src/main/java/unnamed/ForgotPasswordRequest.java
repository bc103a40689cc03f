/*
 * POSTs a username to "/account/username/forgotPassword" as a secure https request. It wraps the
 * reply's "emailAddress" field in a ForgotPasswordResult placed on msg.obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends ApiRequest {

    private String username;

    public ForgotPasswordRequest(String username) {
        super(1017, "/account/username/forgotPassword");
        this.username = username;
        setSecure(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRetries() {
        return 2;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }


    @Override
    protected JSONObject getBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("username", username);
        return body;
    }

    @Override
    protected void parseResponse(JSONObject object, Message msg) throws JSONException {
        // getString throws JSONException when "emailAddress" is missing, and msg.obj is then not
        // set.
        String emailAddress = object.getString("emailAddress");
		msg.obj = new ForgotPasswordResult(emailAddress);
	}

    /**
     * Holds only the address returned by the server.
     */
    public class ForgotPasswordResult extends AbstractRequest.ApiCallResult {
        private String emailAddress;

        public ForgotPasswordResult(String emailAddress) {
            this.emailAddress = emailAddress;
        }

    }
}
