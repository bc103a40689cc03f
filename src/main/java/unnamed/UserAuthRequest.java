/*
 * Sends the user's id, pin and device details as a POST to /userAuth over https at API version 2,
 * and marks the request as requiring auth in its constructor. The reply's userId, token,
 * reportErrors and gid are packed into a Result stored in the Message's obj field. Whether the
 * request counts as secure is set separately through setSecure and read back by isSecure.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A User Authentication Request used to authenticate a user session.
 */
public class UserAuthRequest extends ApiRequest {
    private String userId, pin, udid, clientId, installationId, versionOS, device, version;

    /**
     * Stays false until setSecure is called. isSecure returns this value.
     */
    private boolean secure;

    public UserAuthRequest(String userId, String pin, String udid,
                           String clientId, String installationId, String versionOS,
                           String deviceName, String appVersion) {
        super(1001, "/userAuth");
        this.userId = userId;
        this.pin = pin;
        this.udid = udid;
        this.clientId = clientId;
        this.installationId = installationId;
        this.versionOS = versionOS;
        this.device = deviceName;
        this.version = appVersion;

        setRequiresAuth(true);
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    protected void parseResponse(JSONObject data, Message requestStatus) throws JSONException {
        // All four keys are required. getString and getInt throw JSONException when any is
        // missing, and then no Result is stored.
        String userId = data.getString("userId");
        String token = data.getString("token");
        int reportErrors = data.getInt("reportErrors");
        String gid = data.getString("gid");
        requestStatus.obj = new Result(userId, token, reportErrors, gid);
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        // Every field except version is put unconditionally, so an empty string is sent as ""
        // instead of being left out.
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("pin", pin);
        obj.put("udid", udid);
        obj.put("clientId", clientId);
        obj.put("installationId", installationId);
        obj.put("versionOS", versionOS);
        obj.put("device", device);

        // Client version should only be added if the string is non-null and non-empty.
        if (!TextUtils.isEmpty(version)) {
            obj.put("version", version);
        }
        return obj;
    }

    @Override
    public String getScheme() {
        return "https";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected int getApiVersion() {
        return 2;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    /**
     * A static nested class, unlike the results of the other requests, and it does not extend
     * ApiCallResult. It keeps reportErrors as the raw int.
     */
    public static class Result {
        private String userId, token;
        private int reportErrors;
        private String gid;

        public Result(String userId, String token, int reportErrors, String gid) {
            this.userId = userId;
            this.token = token;
            this.reportErrors = reportErrors;
            this.gid = gid;
        }

        public String getToken() {
            return token;
        }

        /**
         * Only 1 counts as true. For example, 0 or 2 both give false.
         */
        public boolean getReportErrors() {
            return reportErrors == 1;
        }

        public String getGid() {
            return gid;
        }
    }
}
