package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to an outside service at the full url of getUrlPath, whose raw answer goes to
 * parseResponse(String, Message); by default it is read as JSON by handleJsonResponse.
 */
public abstract class BaseApiRequest extends ApiRequest {

    public BaseApiRequest(int requestId) {
        super(requestId, null);
    }

    public abstract String getUrlPath();

    @Override
    protected String getUrl() {
        return getUrlPath();
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    protected String getTransportMethod() {
        return getMethod();
    }

    @Override
    protected void parseBody(String text, Message msg) throws Exception {
        parseResponse(text, msg);
    }

    protected void parseResponse(String body, Message msg) throws JSONException {
        handleJsonResponse(new JSONObject(body), msg);
    }

    protected void handleJsonResponse(JSONObject response, Message msg) throws JSONException {
        msg.obj = response;
    }
}
