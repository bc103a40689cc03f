/*
 * Defines a POST request under code 11906 and path /adServer/connect, sent over http with API
 * version 4 and no body. The JSON response is passed on unchanged as msg.obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONObject;

public class AdServerConnectRequest extends ApiRequest {

    public AdServerConnectRequest() {
        super(11906, "/adServer/connect");
    }

    @Override
    protected JSONObject buildBody() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) {
        msg.obj = jResponse;
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getProtocol() {
        return "http";
    }

    @Override
    protected int getApiVersion() {
        return 4;
    }
}
