/*
 * Builds a GET request to /checkMarketingContent at API version 2 over the http scheme. Its only
 * input is a "since" parameter taken from AppSettings.Platform. The reply's updateAvailable flag
 * and "now" string are parsed into a Result, which is stored in the Message's obj field.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingContentRequest extends ApiRequest {
    public MarketingContentRequest() {
        super(2007, "/checkMarketingContent");
        // The since value is read and formatted once, here, so if the object is reused, later
        // sends still carry this same time.
        String timestamp = IoUtils.TimeFormat.formatFullTimestamp(AppSettings.Platform.getSince());
        addParam("since", timestamp);
    }

    @Override
    protected int getApiVersion() {
        return 2;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildRequestBody() {
        // No JSON body is built; the since parameter added in the constructor carries the input.
        return null;
    }

    @Override
    protected void parseResponse(JSONObject data, Message requestStatus) throws JSONException {
        // Only the value 1 means an update is available, so 0 or 2 both give false. A missing
        // updateAvailable or now key makes getInt or getString throw JSONException, and no Result
        // is set.
        boolean updateAvailable = data.getInt("updateAvailable") == 1;
        String now = data.getString("now");
        requestStatus.obj = new Result(updateAvailable, now);
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    public class Result extends AbstractRequest.ApiCallResult {

        private boolean updateAvailable;
        private String now;

        public Result(boolean updateAvailable, String now) {
            this.updateAvailable = updateAvailable;
            this.now = now;
        }

        public boolean getUpdateAvailable() {
            return updateAvailable;
        }

        public String getNow() {
            return now;
        }
    }
}
