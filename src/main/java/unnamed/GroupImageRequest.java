package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the image at a local path as the picture of a group (request 1108); the answer is a
 * GroupImageResult with the picture's url.
 */
public class GroupImageRequest extends ServerRequest {

    public GroupImageRequest(String localPath, String groupId) {
        super(1108, "/groups/image", "group", localPath);
        addParam("groupId", groupId);
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException {
        msg.obj = new GroupImageResult(response.optString("mediaId"), response.getString("url"));
    }

    public static class GroupImageResult extends UploadResult {
        public GroupImageResult(String mediaId, String url) {
            super(mediaId, url);
        }
    }
}
