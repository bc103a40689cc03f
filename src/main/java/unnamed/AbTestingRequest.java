/*
 * Builds an API request that asks the server which option of an A/B-tested feature applies,
 * sending the feature name, the candidate option names, the app version and the device id as JSON.
 * The reply becomes an AbTestOptionName set on the outgoing Message. The superclass drives the
 * exchange through the overridden scheme, method, type, body and populateMessage hooks.
 */
package unnamed;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestingRequest extends ApiRequest {

    private String[] optionNames;
    private String appVersion;
    private boolean highPriority;
    private String udid;
    private String featureName;

    public AbTestingRequest(boolean highPriority, String featureName, String[] optionNames, String appVersion,
                            String udid) {
        super(0x44e, "/abTesting");
        this.highPriority = highPriority;
        this.featureName = featureName;
        this.optionNames = optionNames;
        this.appVersion = appVersion;
        this.udid = udid;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRequestType() {
        // The priority flag picks one of two request type codes whose meaning is set by the
        // superclass's contract.
        return (highPriority) ? 4 : 2;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected JSONObject getJsonBody() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("featureName", featureName);
        JSONArray names = new JSONArray();
        // Each option name keeps its position, so the JSON array order matches the caller's array;
        // a null array throws NullPointerException here.
        for (String optionName : optionNames) {
            names.put(optionName);
        }
        request.put("optionNames", names);
        request.put("appVersion", appVersion);
        request.put("udid", udid);
        return request;
    }

    @Override
    protected void populateMessage(JSONObject jsonObject, Message message) {
        // optString yields an empty string, not null, when the reply has no optionName field.
        String optionName = jsonObject.optString("optionName");
        message.obj = new AbTestOptionName(optionName);
    }

    public String getFeatureName() {
        return featureName;
    }

    public class AbTestOptionName extends BaseRequest.ApiCallResult<AbTestingRequest> {
        private String optionName;

        public AbTestOptionName(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionName() {
            return optionName;
        }
    }
}
