/*
 * Sends the JSON of getBody, when there is one, as UTF-8 bytes with a JSON content type, and
 * splits the answer by status: 200 goes to parseResponse, and any other code goes to
 * parseErrorResponse with arg1 set to -6. The volatile pending flag is true from send or execute
 * until deliver passes the message on, so other threads can see whether an answer is still
 * awaited.
 */
package unnamed;

import android.os.Message;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request to an outside service at the full url of getUrl, without the API's envelope or
 * signature: a 200 answer goes to parseResponse, a 400 one to parseErrorResponse.
 */
public abstract class BaseJsonRequest extends ApiRequest {
    private volatile boolean pending;

    public BaseJsonRequest(int requestId) {
        super(requestId, null);
    }

    @Override
    protected abstract String getUrl();

    protected abstract void parseErrorResponse(JSONObject response, Message msg) throws JSONException;

    /** The full url that is asked, query included. */
    public String getSearchQuery() {
        return buildUrl();
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    protected String getTransportMethod() {
        return getMethod();
    }

    public void configureConnection(NetworkClient client) throws Exception {
        JSONObject body = getBody();
        // With no body, neither the Content-Type header nor any bytes are written.
        if (body != null) {
            client.setHeader("Content-Type", "application/json");
            client.writeBytes(body.toString().getBytes("UTF-8"));
        }
    }

    @Override
    public void writeBody(NetworkClient client) throws Exception {
        // Headers go first, before configureConnection writes the body.
        writeHeaders(client);
        configureConnection(client);
    }

    @Override
    protected void parseBody(String text, Message msg) throws Exception {
        if (getResponseCode() == HttpURLConnection.HTTP_OK) {
            parseResponse(new JSONObject(text), msg);
        } else {
            parseErrorResponse(new JSONObject(text), msg);
            msg.arg1 = -6;
        }
    }

    @Override
    public void send() {
        pending = true;
        super.send();
    }

    @Override
    public Message execute() {
        pending = true;
        return super.execute();
    }

    @Override
    public void deliver(Message msg) {
        pending = false;
        super.deliver(msg);
    }
}
