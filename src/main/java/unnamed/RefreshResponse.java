/*
 * Builds the JSON body for request 1019 on /account/refresh and turns the reply into a
 * RefreshResult. The private constructor puts the six device fields that both public forms share.
 * The password form adds username, password, product and switchDevice, while the provider form
 * adds provider and providerUserId. Every field goes through put into one body object created with
 * the instance, and buildJson returns that same object.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs this device in (request 1019), with a username and password or with an outside login
 * (provider and its user id); the answer is a RefreshResult with the new token.
 */
public class RefreshResponse extends ApiRequest {
    private final JSONObject body = new JSONObject();

    private RefreshResponse(String deviceId, String sessionId, String installationId, String osVersion,
                            String deviceModel, String appVersion) {
        super(1019, "/account/refresh");
        put("udid", deviceId);
        put("sessionId", sessionId);
        put("installationId", installationId);
        put("versionOS", osVersion);
        put("device", deviceModel);
        put("version", appVersion);
    }

    public RefreshResponse(String username, String password, String deviceId, String sessionId, String installationId,
                           String osVersion, String deviceModel, String appVersion, String product, boolean switchDevice) {
        this(deviceId, sessionId, installationId, osVersion, deviceModel, appVersion);
        put("username", username);
        put("password", password);
        put("product", product);
        // switchDevice is sent as the number 1 or 0, not as a JSON boolean.
        put("switchDevice", switchDevice ? 1 : 0);
    }

    public RefreshResponse(String deviceId, String sessionId, String installationId, String osVersion,
                           String deviceModel, String appVersion, String provider, String providerUserId) {
        this(deviceId, sessionId, installationId, osVersion, deviceModel, appVersion);
        put("provider", provider);
        put("providerUserId", providerUserId);
    }

    /**
     * Turns the checked JSONException into an IllegalArgumentException named after the field, so
     * the constructors need no throws clause. With org.json, putting a null value removes the key,
     * so a null argument leaves that field out of the body.
     */
    private void put(String name, Object value) {
        try {
            body.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    @Override
    protected JSONObject buildJson() {
        return body;
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException {
        // userId, pin and token are required, and getString throws JSONException when any of them
        // is missing; gid uses optString, so a missing gid becomes an empty string.
        msg.obj = new RefreshResult(response.getString("userId"), response.getString("pin"),
                response.getString("token"), response.optString("gid"));
    }

    public static class RefreshResult {
        private final String userId;
        private final String pin;
        private final String token;
        private final String gid;

        public RefreshResult(String userId, String pin, String token, String gid) {
            this.userId = userId;
            this.pin = pin;
            this.token = token;
            this.gid = gid;
        }

        public String getUserId() {
            return userId;
        }

        public String getPin() {
            return pin;
        }

        public String getToken() {
            return token;
        }

        public String getGid() {
            return gid;
        }
    }
}
