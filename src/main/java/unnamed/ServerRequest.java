package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the file at a local path as binary media (request 1071); the purpose names what the
 * media is for and is sent as a query parameter. The answer is an UploadResult.
 */
public abstract class ServerRequest extends ApiRequest {
    private final String purpose;
    private final String localPath;

    public ServerRequest(String purpose, String localPath) {
        this(1071, "/media/upload", purpose, localPath);
    }

    protected ServerRequest(int requestId, String path, String purpose, String localPath) {
        super(requestId, path);
        this.purpose = purpose;
        this.localPath = localPath;
        addParam("purpose", purpose);
    }

    public Object getPurpose() {
        return purpose;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Uploads now, on this thread, and returns the result without delivering it. */
    public Message toMessage() {
        return executeSync();
    }

    @Override
    public void writeBody(NetworkClient client) throws Exception {
        writeFileBody(client, localPath);
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException {
        msg.obj = new UploadResult(response.getString("mediaId"), response.optString("url"));
    }

    public static class UploadResult {
        private final String mediaId;
        private final String url;

        public UploadResult(String mediaId, String url) {
            this.mediaId = mediaId;
            this.url = url;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getUrl() {
            return url;
        }
    }
}
