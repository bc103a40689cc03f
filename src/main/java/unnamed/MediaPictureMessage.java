/*
 * Upload request for a media object in a message, carrying the conversation and timestamp it
 * belongs to. The superclass is given the media's local path. The server's answer becomes a
 * PictureMessageResult holding the picture URL, id and any error text, placed in the message's
 * obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPictureMessage extends MediaMessageBase {
    private MediaObject media;
    private BaseMessage conversation;
    private long timestamp;

    public class PictureMessageResult extends ApiCallResult<MediaPictureMessage> {
        private long picId;
        private String error;
        private String picUrl;

        public PictureMessageResult(String picUrl, long picId, String error) {
            this.picUrl = picUrl;
            this.picId = picId;
            this.error = error;
        }

        public String getPicUrl() {
            return this.picUrl;
        }

        public long getPicId() {
            return this.picId;
        }
    }

    @Override
    protected void parseResponse(JSONObject response, Message result) throws JSONException {
        // picUrl and picId are required, and getString/getLong throw JSONException when either is
        // missing; error is optional and becomes an empty string when absent.
        result.obj = new PictureMessageResult(response.getString("picUrl"), response.getLong("picId"), response.optString("error"));
    }

    @Override
    protected String getProtocol() {
        return "http";
    }

    @Override
    protected int getRetryCount() {
        return 4;
    }

    public MediaPictureMessage(MediaObject media, BaseMessage conversation, long timestamp) {
        super(media.getLocalPath());
        Assertions.check(DebugFlags.enabled && MediaObject.isUploadPending(media), "invalid media object: " + media);
        this.media = media;
        this.conversation = conversation;
        this.timestamp = timestamp;
    }

    public MediaObject getMedia() {
        return this.media;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public BaseMessage getConversation() {
        return this.conversation;
    }
}
