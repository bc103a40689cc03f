/*
 * Builds a POST request over https to /account/registerUnaddressableAccount at API version 2. The
 * constructor stores identity and device details. buildRequestBody turns them into a JSON object
 * with seven string keys plus the time zone. parseResponse reads pin, userId and an optional token
 * from the reply into a Result stored in the Message's obj field.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUnaddressableAccountRequest extends ApiRequest {
    private String pin;
    private String udid;
    private String installationId;
    private String device;
    private String version;
    private String versionOS;
    private String clientId;
    private TimeZoneInfo timezone;

    public RegisterUnaddressableAccountRequest(String userId, String udid, String installationId,
                                               String manufacturer, String appVersion, String
                                                       osVersion, String tag,
                                               TimeZoneInfo timeZone) {
        super(1077, "/account/registerUnaddressableAccount");
        // The userId argument is stored in pin and sent under the "pin" key. manufacturer becomes
        // "device", appVersion becomes "version", osVersion becomes "versionOS" and tag becomes
        // "clientId".
        pin = userId;
        this.udid = udid;
        this.installationId = installationId;
        device = manufacturer;
        version = appVersion;
        versionOS = osVersion;
        clientId = tag;
        timezone = timeZone;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getApiVersion() {
        return 2;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("pin", pin);
        obj.put("udid", udid);
        obj.put("installationId", installationId);
        obj.put("device", device);
        obj.put("version", version);
        obj.put("versionOS", versionOS);
        obj.put("clientId", clientId);

        // The time zone is sent as the string form of getZone(). timezone must be non-null when
        // the body is built, or this line throws NullPointerException.
        obj.put("timezone", timezone.getZone().toString());

        return obj;
    }

    @Override
    protected void parseResponse(JSONObject data, Message requestStatus) throws JSONException {
        // pin and userId are required, and getString throws JSONException when either is missing.
        // token is optional: optString gives an empty string when it is absent.
        String pin = data.getString("pin");
        String userId = data.getString("userId");
        String token = data.optString("token");
        requestStatus.obj = new Result(pin, userId, token);
    }

    /**
     * Holds the parsed reply. Getters exist for pin and userId.
     */
    public class Result extends AbstractRequest.ApiCallResult<RegisterUnaddressableAccountRequest> {
        private String pin;
        private String userId;
        private String token;

        public Result(String pin, String userId, String token) {
            this.pin = pin;
            this.userId = userId;
            this.token = token;
        }

        public String getPin() {
            return pin;
        }

        public String getUserId() {
            return userId;
        }
    }
}
