/*
 * Sends a group message as an HTTPS POST to /communications/group/send with the group id, the text
 * and a mediaIds array, plus a lang parameter taken from the device locale. On success it parses
 * the response into a SendResult stored in message.obj. The result holds the server message id,
 * the info and user messages, and the parsed sent and server times. The send time and the
 * BaseMessage given to the constructor stay on the request and are read back through getTimestamp
 * and getCallback.
 */
package unnamed;

import android.os.Message;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupMessageRequest
    extends ApiRequest
{
    
    
    public class SendResult
        extends AbstractRequest.ApiCallResult<SendGroupMessageRequest>
    {
        
        
        private long now;
        private String msgId;
        private long timeSent;
        private String userMessage;
        private String infoMessage;
        public SendResult(String messageId, String infoMessage, String userMessage, long timeSent, long now)
        {
            super();
            
            msgId = messageId;
            this.infoMessage = infoMessage;
            this.userMessage = userMessage;
            this.timeSent = timeSent;
            this.now = now;
        }
        
        
        public String getMsgId()
        {
            return msgId;
        }
        
        
        public long getTimeSent()
        {
            return timeSent;
        }
    }
    
    
    private BaseMessage callback;
    private String groupId;
    private List<String> mediaIds;
    private String text;
    /**
     * The caller's own send time, separate from the server's timeSent that is parsed into
     * SendResult.
     */
    private long timestamp;
    
    public SendGroupMessageRequest(String groupId, String text, List<String> mediaIds, long timeSent, BaseMessage message)
    {
        super(1098, "/communications/group/send");
        
        this.groupId = groupId;
        this.text = text;
        this.mediaIds = mediaIds;
        timestamp = timeSent;
        this.callback = message;
        
        // Example: an English language with a US country gives "en-US".
        addParam("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    }
    
    @Override
    protected String getScheme()
    {
        return "https";
    }
    
    @Override
    protected int getRetryLimit()
    {
        return 4;
    }
    
    @Override
    protected String getHttpMethod()
    {
        return "POST";
    }
    
    @Override
    protected JSONObject buildParams()
        throws JSONException
    {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        params.put("text", text);
        
        // Null and empty lists both send an empty array, so mediaIds is always present in the
        // body.
        if (mediaIds != null && mediaIds.size() > 0)
        {
            params.put("mediaIds", new JSONArray(mediaIds));
        }
        else
        {
            params.put("mediaIds", new JSONArray());
        }
        
        return params;
    }
    
    @Override
    protected void onSuccess(JSONObject response, Message message)
    {
        // Stays 0 if parseFullTimestamp throws ParseException; the error is only printed, and the
        // success path continues.
        long timeSent = 0L;
        try
        {
            timeSent = IoUtils.TimeFormat.parseFullTimestamp(response.optString("timeSent", ""));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        long now = 0L;
        try
        {
            now = IoUtils.TimeFormat.parseFullTimestamp(response.optString("now", ""));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // optString without a default gives an empty string for any missing key, so none of these
        // strings is null.
        message.obj = new SendResult(response.optString("msgId"), response.optString("infoMessage"), response.optString("userMessage"), timeSent, now);
    }
    
    public long getTimestamp()
    {
        return timestamp;
    }
    
    public BaseMessage getCallback()
    {
        return callback;
    }
}
