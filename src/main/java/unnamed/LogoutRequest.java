/*
 * Logout API call: a POST to "/account/logout" under request id 1086, sending an empty JSON object
 * and retrying up to 4 times. The response body is ignored, so success only depends on how
 * ApiRequest handles the call itself.
 */
package unnamed;

import android.os.Message;

import org.json.JSONObject;

public class LogoutRequest extends ApiRequest {
    public LogoutRequest() {
        super(1086, "/account/logout");
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRetryCount() {
        return 4;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getRequestBody() {
        // A fresh empty object is sent rather than null.
        return new JSONObject();
    }

    @Override
    protected void parseResponse(JSONObject responseJson, Message message) {
        // Noop
    }
}
