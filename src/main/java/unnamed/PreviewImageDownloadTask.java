package unnamed;

import android.os.Message;

import java.util.Collections;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the preview image of a message and stores its local path in the message's row.
 */
public final class PreviewImageDownloadTask extends DownloadMediaObjectRunnable {

    private long conversationId;
    private long messageId;

    /**
     * Both ids stay 0 until the setters are called.
     */
    public PreviewImageDownloadTask(PreviewImageMedia media) {
        super(media);
    }

    /**
     * Reads back the keys written by toJson; a missing id throws JSONException.
     */
    public PreviewImageDownloadTask(JSONObject json) throws JSONException {
        super(json);
        conversationId = json.getLong("conversationId");
        messageId = json.getLong("messageId");
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("messageId", messageId);
        json.put("conversationId", conversationId);
        return json;
    }

    /**
     * Listeners of event 4007 get the media object, the conversation id and the message id, in that
     * order, with the media type code in arg1; the inbox is refreshed too.
     */
    @Override
    protected void onDownloadComplete() {
        AppLogger.getLogger().log(Level.INFO, "PreviewImageDownloadTask: Saving local url to Database");
        ConversationDatabase database = null;
        try {
            database = ConversationDatabase.getInstance().acquire();
            if (database.updateMediaObject(messageId, getMediaObject())) {
                Message message = new Message();
                message.what = 4007;
                message.arg1 = getMediaObject().getType().getTypeCode();
                message.obj = new Object[]{getMediaObject(), conversationId, messageId};
                EventBus.getInstance().post(message);
                InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(conversationId));
            }
        } finally {
            IoUtils.DbUtils.close(database);
        }
    }
}
