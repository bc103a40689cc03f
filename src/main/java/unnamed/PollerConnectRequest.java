/*
 * Asks the server for poller connection details: a POST to "/poller/connect" under request id 1027
 * with no body, retried up to 4 times. The reply's url and retries are copied into a
 * ConnectionInfo that is placed in message.obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PollerConnectRequest extends ApiRequest {
    public PollerConnectRequest() {
        super(1027, "/poller/connect");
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
        // Returns null rather than an empty object, unlike LogoutRequest.
        return null;
    }

    @Override
    protected void parseResponse(JSONObject responseJson, Message message) throws JSONException {
        final ConnectionInfo connectionInfo = new ConnectionInfo();
        // Both keys are required; getString and getInt throw JSONException when a key is missing,
        // and getInt also accepts a numeric string such as "3".
        connectionInfo.setUrl(responseJson.getString("url"));
        connectionInfo.setRetries(responseJson.getInt("retries"));
        message.obj = connectionInfo;
    }

    /**
     * Reply holder filled only by parseResponse; its setters are package-private, so code outside
     * this package can only read it.
     */
    public class ConnectionInfo {
        private String url;
        private int retries;

        public String getUrl() {
            return url;
        }

        void setUrl(String url) {
            this.url = url;
        }

        void setRetries(int retries) {
            this.retries = retries;
        }

    }

}
