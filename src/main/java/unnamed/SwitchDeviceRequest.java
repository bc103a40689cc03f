/*
 * Carries the credentials and device id to the switch-device endpoint. buildJson turns them into
 * the request body, and handleResponse puts the parsed reply on the Message for whoever receives
 * it.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves an account to this device with its username and password (request 1018); the answer is
 * a SwitchDeviceResponse with the account id and pin.
 */
public class SwitchDeviceRequest extends ApiRequest {
    private final String username;
    private final String password;
    private final String deviceId;

    public SwitchDeviceRequest(String username, String password, String deviceId) {
        super(1018, "/account/switchDevice");
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        // The device id goes out under the key udid, not deviceId.
        return new JSONObject().put("username", username).put("password", password).put("udid", deviceId);
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException {
        // getString throws JSONException when accountId or pin is missing, so msg never gets a
        // half-filled response.
        msg.obj = new SwitchDeviceResponse(response.getString("accountId"), response.getString("pin"));
    }

    /**
     * Immutable holder of the two reply fields.
     */
    public static class SwitchDeviceResponse {
        private final String accountId;
        private final String pin;

        public SwitchDeviceResponse(String accountId, String pin) {
            this.accountId = accountId;
            this.pin = pin;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getPin() {
            return pin;
        }
    }
}
