/*
 * Saves a text message's downloaded media to the conversation database under its message id, then
 * announces the change. The conversation and message ids come either from the JSON form, which
 * toJson writes by adding them to the parent's data, or from the setters, which must run before
 * onDownloadComplete. When the database update succeeds, it posts a 4007 message on the event bus
 * and tells the inbox manager that this one conversation changed. The database is acquired per
 * call and closed in a finally block.
 */
package unnamed;

import android.os.Message;

import java.util.Collections;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTextMediaObjectRunnable
    extends DownloadMediaObjectRunnable
{
    
    
    /**
     * Without a setter call or JSON data both ids stay 0, which still passes the >= 0 checks in
     * onDownloadComplete.
     */
    private long conversationId;
    private long messageId;
    
    
    /**
     * Ids start at 0 here and must be set through the setters before onDownloadComplete runs.
     */
    public DownloadTextMediaObjectRunnable(TextMessage mediaObject)
    {
        super(mediaObject);
    }
    
    
    public DownloadTextMediaObjectRunnable(JSONObject downloadRunnableJsonData)
        throws JSONException
    {
        super(downloadRunnableJsonData);
        
        // getLong throws JSONException if either key is missing, so this reads back exactly what
        // toJson writes.
        conversationId = downloadRunnableJsonData.getLong("conversationId");
        messageId = downloadRunnableJsonData.getLong("messageId");
    }
    
    
    @Override
    protected MediaObject getMediaObject()
    {
        return downloadFile();
    }
    
    
    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }
    
    
    public void setConversationId(long conversationId)
    {
        this.conversationId = conversationId;
    }
    
    
    @Override
    protected JSONObject toJson()
        throws JSONException
    {
        JSONObject data = super.toJson();
        data.put("messageId", messageId);
        data.put("conversationId", conversationId);
        return data;
    }
    
    
    /**
     * Throws ClassCastException if the stored media object is not a TextMessage.
     */
    protected TextMessage downloadFile()
    {
        return (TextMessage) super.getMediaObject();
    }
    
    
    @Override
    protected void onDownloadComplete()
    {
        Assertions.check(DebugFlags.enabled && messageId >= 0L, "call set messageId first!");
        Assertions.check(DebugFlags.enabled && conversationId >= 0L, "call set messageId first!");
        
        AppLogger.getLogger().log(Level.INFO, "DownloadTextMediaObjectRunnable: Saving local url to Database");
        
        // Declared outside the try so the finally block can reach it; it is still null there if
        // acquire throws.
        ConversationDatabase database = null;
        
        try
        {
            database = ConversationDatabase.getInstance().acquire();
            
            if (database.updateMediaObject(messageId, downloadFile()))
            {
                Message message = new Message();
                message.what = 4007;
                // arg1 holds the media type code; obj holds, in order, the media object,
                // conversationId and messageId, the ids boxed as Long.
                message.arg1 = downloadFile().getType().getTypeCode();
                message.obj = new Object[]{downloadFile(), conversationId, messageId};
                
                EventBus.getInstance().post(message);
                
                // Runs only when updateMediaObject returned true, the same as the event post.
                InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(conversationId));
            }
        }
        finally
        {
            IoUtils.DbUtils.close(database);
        }
    }
}
