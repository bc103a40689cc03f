package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request that adds the session's authorisation headers, and the base of the application's
 * service, which listens on the EventBus once started and learns of a user's login from the user
 * auth result (1001).
 */
public class BaseRequest extends JsonRequest implements RequestCallback {

    public BaseRequest(int requestId) {
        super(requestId);
    }

    public BaseRequest() {
        this(0);
    }

    /** Starts listening for the results of user authentication. */
    public void onStart() {
        EventBus.getInstance().register(1001, this);
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        if (message.what == 1001 && !MessageUtils.isError(message)) {
            onUserNowLoggedIn();
        }
    }

    public void onUserNowLoggedIn() {
        AppLogger.getLogger().info(MessageUtils.formatTag(getTag()) + " user logged in");
    }

    public boolean isCancelable() {
        return true;
    }

    public void cancel() {
        EventBus.getInstance().unregister(this);
    }

    public void setPlatform(Object platform) {
        addHeader("platform", String.valueOf(platform));
    }

    protected void addAuthHeaders(NetworkClient client) throws Exception {
        ConnectionManager.getInstance().addHeaders(client, 1, 72, false, false);
    }

    @Override
    protected void addHeaders(NetworkClient client) throws Exception {
        addAuthHeaders(client);
    }

    @Override
    protected String getUrlPath() {
        return "https://" + SettingsStore.getInstance().getApiHost() + "/" + getRequestId();
    }

    @Override
    protected String getRestMethod() {
        return getHttpMethod();
    }

    @Override
    protected JSONObject buildPayload() throws JSONException {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject, Message message) throws JSONException, BatchException {
        message.obj = jsonObject;
    }
}
