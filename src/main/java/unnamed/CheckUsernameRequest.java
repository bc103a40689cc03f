/*
 * Sends an https POST to /checkUsername with request code 11601 and API version 2. The JSON body
 * carries the username and namespace given to the constructor. parseResponse reads nothing and
 * leaves the message untouched, so this request returns no payload.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST API for checking if a username is available
 */
public class CheckUsernameRequest extends ApiRequest {
    private String username;
    private String namespace;

    public CheckUsernameRequest(String username, String namespace) {
        super(11601, "/checkUsername");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(username), "username should be valid!");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(namespace), "namespace should be valid!");
        this.namespace = namespace;
        this.username = username;
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getApiVersion() {
        return 2;
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    /**
     * Build the url request body in JSON format
     *
     * @return JSONObject containing the body of the request
     * @throws org.json.JSONException
     */
    @Override
    protected JSONObject buildBody() throws JSONException {

        JSONObject body = new JSONObject();
        // With username "ann" and namespace "mango", the body is
        // {"username":"ann","namespace":"mango"}.
        body.put("username", this.username);
        body.put("namespace", this.namespace);

        return body;
    }

    /**
     * msg.obj is left unset here.
     */
    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) {
    }

    /**
     * Returns the name this request was built with, so a handler holding the completed request can
     * tell which name it checked.
     */
    public String getUsername() {
        return username;
    }
}
