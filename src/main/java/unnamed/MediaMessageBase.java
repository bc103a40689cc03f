package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the picture at a local path as the attachment of a text message (request 1063). Unless
 * success is not required, an answer that names an error fails the request.
 */
public abstract class MediaMessageBase extends ApiRequest {

    private final String localPath;
    private boolean requireSuccess = true;

    public MediaMessageBase(String localPath) {
        super(1063, "/messages/picture/upload");
        this.localPath = localPath;
    }

    public void setRequireSuccess(boolean requireSuccess) {
        this.requireSuccess = requireSuccess;
    }

    @Override
    public void writeBody(NetworkClient client) throws Exception {
        writeFileBody(client, localPath);
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException, BatchException {
        String error = response.optString("error");
        if (requireSuccess && !TextUtils.isEmpty(error)) {
            throw new JSONException("picture upload failed: " + error);
        }
        parseResponse(response, msg);
    }
}
