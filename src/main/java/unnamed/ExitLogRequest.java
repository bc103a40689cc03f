/*
 * POST request that reports how long a session lasted, together with the app key, device id and
 * user id, and takes nothing from the reply.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitLogRequest extends ApiRequest {
    private float durationSeconds;
    private String appKey;
    private String udid;
    private String userId;

    public ExitLogRequest(int secondCount, String appKey, String udid, String userId) {
        super(0x444, "/log/exit");
        Assertions.check(DebugFlags.enabled && secondCount > 0, "second count should be > 0");
        this.durationSeconds = secondCount;
        this.appKey = appKey;
        this.udid = udid;
        this.userId = userId;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRequestType() {
        return 6;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getJsonBody() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("durationSeconds", durationSeconds);
        request.put("appKey", appKey);
        request.put("udid", udid);
        // A null or empty user id becomes "0", and the field itself is changed, so later calls
        // send "0" as well.
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        request.put("userId", userId);
        return request;
    }

    @Override
    protected void populateMessage(JSONObject jsonObject, Message message) {
    }
}
