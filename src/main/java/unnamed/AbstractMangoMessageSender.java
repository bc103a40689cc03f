/*
 * Shared sending behaviour for the image, video and light senders, built on the hooks of
 * AbstractRichMessageSender. findLocalRecord delegates to buildResponse, which wraps the message's
 * preview image and local media paths, together with the owner id, in a GroupMembersResponse. Each
 * overridden hook runs the superclass version first and then adds its own step. After a rich send
 * it refreshes an applet entry, and after an update it records the member marker in the thread.
 * After storage it logs an analytics event, and after dispatch it posts an event-bus message. Four
 * result codes mark the message failed locally instead of reaching the superclass.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Message;
import android.util.Pair;

import com.galvidex.mango.app.MangoApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMangoMessageSender extends AbstractRichMessageSender
{
    
    @Override
    protected LongValue findLocalRecord(final BaseMessage message, final long ownerId, final long msisdn)
    {
        // The local record is the response that buildResponse produces, so its value is the
        // ownerId passed in here.
        return buildResponse(message, ownerId, msisdn);
    }
    
    @Override
    protected void sendRichMessage(BaseMessage richMessage, GroupMembersResponse response)
    {
        // The superclass send runs first; the applet refresh afterwards applies only to rich
        // messages addressed by username.
        super.sendRichMessage(richMessage, response);
        
        updateLastActiveMember(richMessage);
    }
    
    @Override
    protected void onMessageUpdated(BaseMessage message, long mango, String textBody, long markerId, boolean messageUpdated)
    {
        super.onMessageUpdated(message, mango, textBody, markerId, messageUpdated);
        // Thread bookkeeping runs only when messageUpdated is true; otherwise only the superclass
        // step runs.
        if (messageUpdated)
        {
            ConversationDatabase database = null;
            // The handle is closed in finally, so it is released whether the member update
            // succeeds, reports a failure or throws.
            try
            {
                database = ConversationDatabase.getInstance().getDatabase();
                long threadId = message.getThreadId();
                String myMsisdn = ProfileManager.getInstance().getUserId();

                // The current user's id is stored as the thread's member with markerId. The Pair
                // gives success in first and a failure reason in second, and both are used only
                // for the log line.
                Pair<Boolean, String> result = database.updateThreadMember(threadId, myMsisdn, markerId);
                String logResult = "update last active member for current group";
                if (result.first.booleanValue())
                {
                    logResult += " is a success";
                }
                else
                {
                    logResult += " failed with reason: " + result.second;
                }
                AppLogger.getLogger().info("AbstractMangoMessageSender: " + logResult);
            }
            finally
            {
                IoUtils.DbUtils.close(database);
            }
        }
    }

    private void updateLastActiveMember(BaseMessage richMessage)
    {
        // Only rich messages whose identifier is a USERNAME qualify. The identifier's address is
        // passed to the applet manager as the package name, with a null second argument.
        if (richMessage.getType() == CommunicationsRequest.ChatItem.ItemHolderType.RICH_MESSAGE &&
                richMessage.getIdentifier().getType() == ContactIdentifier.ContactIdentifierType.USERNAME)
        {
            String packageName = richMessage.getIdentifier().getAddress();
            BaseAppConfig baseAppConfig = MangoApplication.getInstance().getAppletConfig();
            AppletManager appletManager = baseAppConfig.getAppletManager();
            appletManager.updateApplet(packageName, (String) null);
        }
    }
    
    @Override
    protected void onRecordStored(BaseMessage message, long oldId, String remoteId, long newId, boolean stored)
    {
        super.onRecordStored(message, oldId, remoteId, newId, stored);
        // Runs after every store callback, whether stored is true or false, so the analytics event
        // is logged for failed stores as well.
        AnalyticsManager.getInstance().logWarehouseEvent("POP Message Send", "Acme");
    }
    
    @Override
    protected void onMessageDispatched(BaseMessage richMessage, long markerId, String msisdn, String message, long newId, boolean hadPreparePayload, boolean shouldDeleteFile)
    {
        super.onMessageDispatched(richMessage, markerId, msisdn, message, newId, hadPreparePayload, shouldDeleteFile);
        // Message.obtain takes a pooled android.os.Message; the event carries what 11702 and the
        // text as obj.
        Message lastMessageEvent = Message.obtain();
        String eventMessage = message;
        // For a light message dispatched with shouldDeleteFile set, the text is prefixed with the
        // light item's title and a space, e.g. title "Party" and message "hi" give "Party hi". In
        // every other case the message text is posted unchanged.
        if (shouldDeleteFile && richMessage instanceof LightMessage)
        {
            LightMessage lightMessage = (LightMessage) richMessage;
            eventMessage = lightMessage.getLightContent().getLightInfo().getTitle() + " " +message; 
        }
        lastMessageEvent.what = 11702;
        lastMessageEvent.obj = eventMessage;
        EventBus.getInstance().post(lastMessageEvent);
    }
    
    protected GroupMembersResponse buildResponse(final BaseMessage message, final long ownerId, final long msisdn)
    {
        GroupMembersResponse groupMembersResponse = null;
        // The cast requires every message reaching this sender to be a RichMessageBase; any other
        // BaseMessage throws ClassCastException.
        RichMessageBase lightMessage = (RichMessageBase) message;
        
        MangoContent lightContent = lightMessage.getRichPayload();
        String previewImage = lightContent.getImagePath();
        PreviewImageMedia responseData = new PreviewImageMedia(previewImage);
        List<String> localPaths = lightContent.getPaths();

        List<MediaObject> previews = null;
        // previews stays null when the content has no paths or an empty list, so the response
        // members are then null rather than empty. Otherwise each path becomes one
        // RichMediaMessage, in list order.
        if (localPaths != null && localPaths.size() > 0)
        {
            previews = new ArrayList<MediaObject>();
            for (String path : localPaths)
            {
                previews.add(new RichMediaMessage(path));
            }
        }

        groupMembersResponse = new GroupMembersResponse();
        // The owner id (the row id) is stored as the value and the preview as the group; msisdn is not used.
        groupMembersResponse.setValue(ownerId);
        groupMembersResponse.setGroup(responseData);
        groupMembersResponse.setMembers(previews);
        
        return groupMembersResponse;
    }
    
    @Override
    protected void onMessageResult(final Message data, final long mangoId)
    {
        // arg2 carries the result code. The four listed codes are handled here, and every other
        // code goes to the superclass.
        switch (data.arg2)
        {
            case 1800:
            case 1804:
            case 1806:
            case 1815:
                {
                    InboxManager manager = InboxManager.getInstance();
                    MangoApplication mangoApplication = MangoApplication.getInstance();
                    Resources resources = mangoApplication.getResources();
                    String errorMessage = resources.getString(com.pop.messenger.R.string.error_message_sending);
                    // Marks the message failed with the localized send-error string and the
                    // original code; the superclass is not called for these codes.
                    manager.markMessageFailed(mangoId, errorMessage, data.arg2);
                }
                break;
            default:
                super.onMessageResult(data, mangoId);
                break;
        
        }
    }
    
}
