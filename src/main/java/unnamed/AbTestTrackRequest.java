/*
 * Builds the JSON body for one A/B-test tracking call. The constructor passes code 1103 and the
 * path "/abTesting/track" to ApiRequest, and buildJsonBody puts the four stored strings into one
 * object. The request uses POST over http with a retry count of 4, and the reply is ignored.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestTrackRequest extends ApiRequest {
    private String featureName;
    private String optionName;
    private String appVersion;
    private String udid;

    public AbTestTrackRequest(final String featureName, final String optionName, final String appVersion,
                               final String udid) {
        super(1103, "/abTesting/track");
        this.featureName = featureName;
        this.optionName = optionName;
        this.appVersion = appVersion;
        this.udid = udid;
    }

    @Override
    protected int getRetryCount() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getProtocol() {
        return "http";
    }

    @Override
    protected void handleResponse(JSONObject json, Message msg) {

    }

    @Override
    protected JSONObject buildJsonBody() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null field is left out of the
        // body rather than sent as null.
        jsonObj.put("featureName", featureName);
        jsonObj.put("optionName", optionName);
        jsonObj.put("appVersion", appVersion);
        jsonObj.put("udid", udid);
        return jsonObj;
    }

	public String getFeatureName() {
		return featureName;
	}

	public String getOptionName() {
		return optionName;
	}
}
