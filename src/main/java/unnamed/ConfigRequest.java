/*
 * GET request for a config entry at the path section/key, at authorisation level 1, with connect
 * and read timeouts of 30 * 1000. setSince adds the since header, using a default value for -1.
 * Each response becomes an UnreadResult in message.obj. An empty body yields updated false with
 * delay 15. Any other body goes through dispatchJson, and parseJson reads the new and delay
 * fields.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends AuthorizedRequest {

    private String section;
    private String key;

    public ConfigRequest(String section, String key) {
        super(1028);
        this.section = section;
        this.key = key;

        setConnectTimeout(30 * 1000);
        setReadTimeout(30 * 1000);
    }

    public void setSince(long since) {
        // -1 means there is no timestamp, so the header carries the default timestamp text instead
        // of a formatted one.
        if (since != -1) {
            addHeader("since", IoUtils.TimeFormat.formatFullTimestamp(since));
        } else {
            addHeader("since", IoUtils.TimeFormat.DEFAULT_TIMESTAMP);
        }
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 1;
    }

    @Override
    protected JSONObject buildPayload() {
        return new JSONObject();
    }

    @Override
    public boolean isEnabled() {
        return !CoreService.getInstance().isUserLoggedIn();
    }

    @Override
    protected void parseBody(String body, Message message) throws JSONException, BatchException {
        // An empty body is not valid JSON for new JSONObject, so it is answered directly with a
        // not-updated result and a delay of 15 rather than parsed.
        if (body.equals("")) {
            UnreadResult unreadResult = new UnreadResult();
            unreadResult.setUpdated(false);
            unreadResult.setDelay(15);
            message.obj = unreadResult;
        } else {
            dispatchJson(new JSONObject(body), message);
        }
    }

    @Override
    protected void parseJson(JSONObject jsonObject, Message message) throws JSONException {
        UnreadResult unreadResult = new UnreadResult();
        // Only a new value of exactly 1 counts as updated, so 0 or 2 both give false; getInt
        // throws JSONException when new or delay is missing.
        unreadResult.setUpdated(jsonObject.getInt("new") == 1);
        unreadResult.setDelay(jsonObject.getInt("delay"));
        message.obj = unreadResult;
    }

    @Override
    protected String getUrlPath() {
        return section + "/" + key;
    }

    public class UnreadResult extends AbstractRequest.ApiCallResult<ConfigRequest> {

        private boolean updated;
        private int delay;

        public UnreadResult() {
        }

        public boolean isUpdated() {
            return updated;
        }

        void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public int getDelay() {
            return delay;
        }

        void setDelay(int delay) {
            this.delay = delay;
        }
    }
}
