/*
 * Fills the request body field by field while the constructors run, and hands that same object to
 * ApiRequest as the body; on the answer it keeps the username and puts a LinkResult into the
 * message. Each public constructor chains to the protected one first, which sets the request code
 * and path before any field is added.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account for this device, or links one to an outside login (request 1047). The answer
 * gives the account's user id, pin and group id as a LinkResult, and its username.
 */
public class LinkResponse extends ApiRequest implements UsernameResponse {
    protected final JSONObject body = new JSONObject();
    private String username;

    protected LinkResponse(String path, String partnerId, String installationId, String deviceId, String deviceModel,
                           String firstName, String lastName) {
        super(1047, path);
        put("partnerId", partnerId);
        put("installationId", installationId);
        put("udid", deviceId);
        put("deviceModel", deviceModel);
        put("firstName", firstName);
        put("lastName", lastName);
    }

    /** Links an outside account (provider and its user id), with an optional username and password. */
    public LinkResponse(String partnerId, String installationId, String deviceId, String deviceModel, String firstName,
                        String lastName, String countryCode, String signature, String provider, String providerUserId,
                        String username, String password) {
        this("/account/link", partnerId, installationId, deviceId, deviceModel, firstName, lastName);
        put("countryCode", countryCode);
        put("signature", signature);
        put("provider", provider);
        put("providerUserId", providerUserId);
        put("username", username);
        put("password", password);
    }

    /** Creates an account known by its email and phone number. */
    public LinkResponse(String partnerId, String installationId, String deviceId, String deviceModel, String firstName,
                        String lastName, String email, String phoneNumber, String countryCode, String signature) {
        this("/account/link", partnerId, installationId, deviceId, deviceModel, firstName, lastName);
        put("email", email);
        put("phoneNumber", phoneNumber);
        put("countryCode", countryCode);
        put("signature", signature);
    }

    /**
     * Wraps JSONObject.put so the constructors need not declare JSONException; a failure becomes
     * an IllegalArgumentException naming the field. With org.json a null value removes the name,
     * so a null argument leaves that field out of the body.
     */
    protected final void put(String name, Object value) {
        try {
            body.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    @Override
    protected JSONObject buildJson() {
        // Returns the live body, not a copy, so the fields sent are exactly those the constructors
        // put.
        return body;
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException {
        // Prefers the username the server returns; without one it falls back to the username that
        // was sent, which is null when the email constructor built the request, since it never
        // puts one.
        username = response.optString("username", body.optString("username", null));
        // getString throws when userId or pin is missing, so msg.obj stays unset; a missing gid
        // becomes an empty string.
        msg.obj = new LinkResult(response.getString("userId"), response.getString("pin"), response.optString("gid"));
    }

    @Override
    public String getUsername() {
        return username;
    }

    public static class LinkResult {
        private final String userId;
        private final String pin;
        private final String gid;

        public LinkResult(String userId, String pin, String gid) {
            this.userId = userId;
            this.pin = pin;
            this.gid = gid;
        }

        public String getUserId() {
            return userId;
        }

        public String getPin() {
            return pin;
        }

        public String getGid() {
            return gid;
        }
    }
}
