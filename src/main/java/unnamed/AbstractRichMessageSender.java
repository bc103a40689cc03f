/*
 * Implements the MessageSender hooks for rich messages in two phases. First a new or forwarded
 * record is written to the conversation database together with its preview image and body media.
 * Then each media item is uploaded, its server URL is stored on the row, and a MessageSendRequest
 * is sent with the collected media ids. prepareLocalRecord and insertLocalRecord return a
 * GroupMembersResponse holding the new row id, the preview media and the body media list, and
 * onMessageSubmitted hands that to sendRichMessage. Send results come back through
 * onRequestCompleted, for the bus code that onSetup registers, and end in the status update path
 * or in onMessageResult, which marks the row failed.
 */
package unnamed;

import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRichMessageSender extends MessageSender
{

    /**
     * Serves the forward path, so the record must be a ForwardRequest or the cast throws
     * ClassCastException; the result is null when forwarded media is missing (see forwardMessage).
     */
    @Override
    protected LongValue insertLocalRecord(BaseMessage record)
    {
        return forwardMessage((ForwardRequest) record);
    }

    /**
     * The value must be the GroupMembersResponse built by prepareLocalRecord or insertLocalRecord,
     * because sendRichMessage reads the row id, preview and body media from it.
     */
    @Override
    protected void onMessageSubmitted(BaseMessage record, LongValue value)
    {
        sendRichMessage(record, (GroupMembersResponse) value);
    }

    @Override
    protected LongValue prepareLocalRecord(BaseMessage record)
    {
        return prepareRichMessage(record);
    }

    @Override
    protected BaseMessage createRequestRecord(long forwardedRowId, long forwardionId, ContactIdentifier address)
    {
        return newForwardRequest(forwardedRowId, forwardionId, address);
    }

    @Override
    protected void onSetup()
    {
        // Registers for code 1072, the same code onRequestCompleted switches on for send results.
        EventBus.getInstance().register(1072, this);
    }

    @Override
    protected void onMessageLoaded(BaseMessage record, long messageRowId)
    {
        // A loaded message is treated as updated with no remote id and the current time, so the
        // remote-id post inside onMessageUpdated is skipped and only code 6004 is posted.
        onMessageUpdated(record, messageRowId, null, System.currentTimeMillis(), false);
        EventBus.getInstance().post(6004);
    }

    @Override
    protected void onMessageUpdated(BaseMessage record, long messageRowId, String remoteId, long sentTime, boolean isGroup)
    {
        // Hands the remote id and sent time for the local row to InboxManager; the bus post below
        // follows only when the server gave a non-empty remote id.
        InboxManager.getInstance().setExternalMessageId(messageRowId, remoteId, sentTime);
        if (!TextUtils.isEmpty(remoteId))
        {
            EventBus.getInstance().post(6001);
        }
    }

    @Override
    protected void onRecordStored(BaseMessage record, long messageRowId, String remoteId, long sentTime, boolean isGroup)
    {
        // Stored and dispatched results both go through the same update as onMessageUpdated.
        onMessageUpdated(record, messageRowId, remoteId, sentTime, isGroup);
    }

    @Override
    protected void onMessageDispatched(BaseMessage record, long messageRowId, String remoteId, String additionalInfo, long sentTime, boolean isGroup, boolean isIntl)
    {
        onMessageUpdated(record, messageRowId, remoteId, sentTime, isGroup);
    }

    /**
     * Used for forwarded messages in onRequestCompleted; does the same row update and conditional
     * post as onMessageUpdated, without the record or group arguments.
     */
    private void notifyStatus(long messageRowId, String remoteId, long sentTime)
    {
        InboxManager.getInstance().setExternalMessageId(messageRowId, remoteId, sentTime);
        if (!TextUtils.isEmpty(remoteId))
        {
            EventBus.getInstance().post(6001);
        }
    }

    @Override
    protected void onMessageResult(Message msg, long messageRowId)
    {
        // msg.arg2 is the network-error flag passed on to markMessageFailed, unless the network
        // branch below forces it to 1.
        int isNetworkError = msg.arg2;
        String errorText;
        // The text is chosen in order: a StringPair payload supplies its own text; a network error
        // picks the no-network text when the device is offline, else server-unreachable; anything
        // else gets server-unreachable.
        if (msg.obj instanceof StringPair)
        {
            errorText = ((StringPair) msg.obj).getValue();
        }
        else if (MessageUtils.isNetworkError(msg))
        {
            boolean networkAvailable = IoUtils.AudioFeature.isNetworkConnected();
            if (networkAvailable)
            {
                errorText = CoreApplication.getCoreInstance().getString(NumericResourceIds.StringIds.error_server_unreachable);
            }
            else
            {
                errorText = CoreApplication.getCoreInstance().getString(NumericResourceIds.StringIds.error_no_network);
            }
            isNetworkError = 1;
        }
        else
        {
            errorText = CoreApplication.getCoreInstance().getString(NumericResourceIds.StringIds.error_server_unreachable);
        }

        InboxManager.getInstance().markMessageFailed(messageRowId, errorText, isNetworkError);
    }

    /**
     * Inserts the specified rich record, with its associated media objects, into the database
     *
     * @param request the rich record
     * @return Response that holds the new row id for this record
     */
    protected GroupMembersResponse prepareRichMessage(BaseMessage request)
    {
        // The record must be a RichMessageBase; a different type throws ClassCastException here.
        RichMessageBase richMessageBase = (RichMessageBase) request;
        Assertions.check(DebugFlags.enabled && richMessageBase.isValid(), "rich message is not valid for sending!");

        String previewUrl = richMessageBase.getRichPayload().getPreviewUrl();
        // A PreviewImageMedia is built on every call from whatever preview URL the payload holds.
        PreviewImageMedia previewImageMedia = new PreviewImageMedia(previewUrl);

        List<String> urlList = richMessageBase.getRichPayload().getMediaUrls();
        List<MediaObject> bodyMediaImageList = null;
        // Body media exist only when there is at least one URL, so a null or empty URL list leaves
        // bodyMediaImageList null rather than empty; sendRichMessage and the insert both accept
        // null.
        if (urlList != null && urlList.size() > 0)
        {
            bodyMediaImageList = new ArrayList<MediaObject>();
            for (String url : urlList)
            {
                bodyMediaImageList.add(new RichMediaMessage(url));
            }
        }

        long id = insertRichMessage(richMessageBase, previewImageMedia, bodyMediaImageList);

        // The response carries the row id together with the same media objects that were inserted,
        // so sendRichMessage can upload them and update their rows by media type.
        GroupMembersResponse response = new GroupMembersResponse();
        response.setValue(id);
        response.setGroup(previewImageMedia);
        response.setMembers(bodyMediaImageList);

        return response;
    }

    protected ForwardRequest newForwardRequest(long forwardedRowId, long forwardionId, ContactIdentifier address)
    {
        // The content starts from null; forwardMessage later sets its text, attributes and payload
        // from the source row.
        return new ForwardRequest(forwardedRowId, forwardionId, new MangoContent(null), address);
    }


    /**
     * Copies the row at request.forwardedRowId into the request and inserts it as a new row
     * through insertRichMessage. The copied media are reset to "pending" so they go through upload
     * again. If any body media item has no local path or its file is gone, the new row is still
     * inserted but is marked failed at once and null is returned instead of a response.
     */
    protected GroupMembersResponse forwardMessage(ForwardRequest request)
    {
        Cursor cursor = null;
        ConversationDatabase db = null;
        try
        {
            db = ConversationDatabase.getInstance().acquire();
            cursor = db.getMessage(request.forwardedRowId);
            boolean missingSelectedMessage = !cursor.moveToFirst();
            Checks.require(
                    DebugFlags.enabled & !missingSelectedMessage,
                    "The message that was selected for forwarding magically disappeared!!!"
            );

            MangoContent content = request.getRichPayload();

            // Columns read from the source row: 19 preview media JSON, 17 body media JSON array, 6
            // text, 24 caption format, 21 title, 22 and 23 further attributes, and 20 the payload
            // JSON.
            String previewJson = cursor.getString(19);
            Checks.require(
                    DebugFlags.enabled && previewJson != null,
                    "preview image cannot be null for rich messages"
            );

            PreviewImageMedia previewImageMedia = (PreviewImageMedia) MediaObject.fromJson(previewJson);

            List<MediaObject> bodyMediaList = null;
            String bodyMediaListJson = cursor.getString(17);
            if (!TextUtils.isEmpty(bodyMediaListJson))
            {
                bodyMediaList = MediaObject.fromJsonArray(bodyMediaListJson);
            }
            //Checks if all media objects can be forwarded and make their servers urls "pending"
            // for upload process on server
            boolean missingMedia = false;
            // The preview is reset to pending as well but takes no part in the missing-media test
            // below.
            previewImageMedia.setServerUrl("pending");
            if (bodyMediaList != null)
            {
                for (MediaObject mediaObject : bodyMediaList)
                {
                    mediaObject.setServerUrl("pending");

                    // The flag stays true once any item fails; for three items where only the
                    // second file was deleted, it ends true and the whole forward is marked
                    // failed.
                    missingMedia |= TextUtils.isEmpty(mediaObject.getLocalPath()) ||
                            !MediaObjectDownloadManager.fileExists(mediaObject.getLocalPath());
                }
            }

            content.setText(cursor.getString(6));
            CommunicationsRequest.CaptionType captionFormat = CommunicationsRequest.CaptionType.fromString(cursor.getString(24));

            String title = cursor.getString(21);
            request.setAttributes(title, cursor.getInt(22),
                    cursor.getString(23),
                    captionFormat, 0);

            try
            {
                // Payload text that is not valid JSON is logged and left unset, so
                // getAssembledPayload keeps its previous value, which is null for a new request.
                request.setPayload(cursor.getString(20));
            }
            catch (JSONException e)
            {
                AppLogger.getLogger().log(Level.SEVERE, e);
            }

            long id = insertRichMessage(request, previewImageMedia, bodyMediaList);
            if (!missingMedia)
            {
                GroupMembersResponse response = new GroupMembersResponse();
                response.setValue(id);
                response.setGroup(previewImageMedia);
                response.setMembers(bodyMediaList);
                return response;
            }
            else
            {
                InboxManager.getInstance().markMessageFailed(id,
                        CoreApplication.getCoreInstance().getString(NumericResourceIds.StringIds.error_could_not_forward));

                return null;
            }
        }
        finally
        {
            // The database reference and the cursor are released on every exit, including the null
            // return and thrown exceptions.
            IoUtils.DbUtils.close(db);
            IoUtils.DbUtils.close(cursor);
        }
    }

    /**
     * Does the actual insert into the db.
     *
     * @param request            the original message request
     * @param previewImageMedia  the preview media
     * @param bodyMediaImageList the attachments
     * @return row id
     */
    protected long insertRichMessage(RichMessageBase request, MediaObject previewImageMedia, List<MediaObject> bodyMediaImageList)
    {
        ConversationDatabase conversationDatabase = null;
        // The sender is built before the database is acquired and is null when the configured
        // contact type is not handled by createAddress.
        ContactIdentifier sender = createAddress();
        long id;
        try
        {
            conversationDatabase = ConversationDatabase.getInstance().acquire();
            // Insert the message
            MangoContent content = request.getRichPayload();
            // The thread address is stored as the external id; sendRichMessage reads the same
            // address to choose group delivery.
            String externalId = conversationDatabase.getThreadAddress(request.getId());

            id = conversationDatabase.insertCallMessage(
                    request.getId(),
                    sender,
                    request.getRecipient(),
                    request.getTimestamp(),
                    request.getAssembledPayload().toString(),
                    content.getText(),
                    request.getAttributes().getCaptionText(),
                    request.getAttributes().getCaptionType().getCode(),
                    request.getAttributes().getContentType(),
                    request.getAttributes().getContentVersion(),
                    previewImageMedia,
                    request.getAttributes().getMaxDisplayDuration(),
                    bodyMediaImageList,
                    externalId
            );

            // Conversation listeners are notified only after the insert returns; if it throws, the
            // finally still releases the database.
            InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(request.getId()));
        }
        finally
        {
            IoUtils.DbUtils.close(conversationDatabase);
        }

        Preconditions.require(DebugFlags.enabled && id > 0, "rowId not valid!");

        return id;
    }

    /**
     * Creates a sender address from the user's info.
     *
     * @return the address
     */
    private ContactIdentifier createAddress()
    {
        // USER_ID and INSTAGRAM both use the profile user id and PHONE uses the InboxManager user
        // address; any other type fails the assertion and reaches the final return of null.
        switch (CoreApplication.getCoreInstance().getAppletConfig().getContactType())
        {
            case PHONE:
                return new PhoneAddress(InboxManager.getInstance().getUserAddress());
            case USER_ID:
                return new UserIdParam(ProfileManager.getInstance().getUserId());

            case INSTAGRAM:
                return new UserIdParam(ProfileManager.getInstance().getUserId());

            default:
                Assertions.check(false, "cannot create address for: " +
                        CoreApplication.getCoreInstance().getAppletConfig().getContactType());
                break;
        }

        return null;
    }

    /**
     * Subclasses name the content type they send; onRequestCompleted acts only on results whose
     * record has this type, or on forwarded records.
     */
    public abstract ContentType getContentType();

    /**
     * Runs the upload and send phase after the row exists. It decides between group and direct
     * delivery, uploads the preview (if the payload has none) and then every body item in order,
     * and saves each returned server URL on the row. It then builds and sends a MessageSendRequest
     * carrying the collected media ids.
     */
    protected void sendRichMessage(BaseMessage record, GroupMembersResponse response)
    {
        RichMessageBase richMessage = (RichMessageBase) record;
        ConversationDatabase conversationDatabase = null;
        String address = null;
        boolean sendToGroup = false;

        try
        {
            conversationDatabase = ConversationDatabase.getInstance().acquire();
            address = conversationDatabase.getThreadAddress(richMessage.getId());
            // A null or empty thread address means a direct message; any other value makes uploads
            // use "gms" instead of "rms" and later replaces the recipient with this address.
            sendToGroup = !TextUtils.isEmpty(address);
        }
        finally
        {
            IoUtils.DbUtils.close(conversationDatabase);
        }

        final long internalId = response.getValue();
        final MediaObject previewImage = response.getGroup();
        final List<MediaObject> member = response.getMembers();

        AppLogger.getLogger().log(Level.INFO,
                "AbstractRichMessageSender: sending rich: " + record + ", internalId = " + internalId);

        List<MediaRequest> mediaRequestList = new ArrayList<MediaRequest>();
        String previewMediaId = null;
        List<String> memberMediaIdList = new ArrayList<String>();

        // The preview is queued only when the payload lacks one, so previewMediaId stays null when
        // it already has a preview.
        if (!richMessage.getRichPayload().hasPreview())
        {
            mediaRequestList.add(new MediaRequest(sendToGroup ? "gms" : "rms", previewImage, record, internalId));
        }
        if (member != null && member.size() > 0)
        {
            for (MediaObject mediaObject : member)
            {
                mediaRequestList.add(new MediaRequest(sendToGroup ? "gms" : "rms", mediaObject, record, internalId));
            }
        }

        // Upload each media item; stop at the first failure
        for (MediaRequest mediaRequest : mediaRequestList)
        {
            Message msg = mediaRequest.toMessage();
            // On the first error the row is marked failed, the message is posted on the bus and
            // the send ends; URLs already saved for earlier items remain on the row.
            if (MessageUtils.isError(msg))
            {
                onMessageResult(msg, internalId);
                EventBus.getInstance().post(msg);
                return;
            }
            else
            {
                //if it's the preview OR media, save their media ids
                ServerRequest.UploadResult uploadResult = (ServerRequest.UploadResult) msg.obj;
                String mediaId = uploadResult.getMediaId();

                // The preview id goes to previewMediaId, and rich media ids keep their upload
                // order in memberMediaIdList; other media types add no id.
                if (mediaRequest.getMedia().getType() == MediaObject.MediaType.PREVIEW_IMAGE)
                {
                    previewMediaId = mediaId;
                }
                else if (mediaRequest.getMedia().getType() == MediaObject.MediaType.RICH_MEDIA)
                {
                    memberMediaIdList.add(mediaId);
                }

                //update media object url
                updateMediaUrl(internalId, mediaRequest.getMedia(), uploadResult.getUrl());
            }
        }

        AppLogger.getLogger().log(Level.INFO,
                "AbstractRichMessageSender: all items were uploaded with success, go ahead to send the message");

        if (!richMessage.getRichPayload().hasPreview())
        {
            //check if preview media id is valid
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(previewMediaId), "preview Media id is empty!");
        }

        String rType = "";
        String recipient = richMessage.getRecipient().getAddress();
        boolean isFw = false;
        boolean isSf = false;
        boolean isSv = false;

        // Group sends use the group participant code and the thread address. Direct sends map the
        // recipient type to a type string, and only phone recipients set the three flags from the
        // address's selected, visible and enabled states.
        if (sendToGroup)
        {
            rType = CommunicationsRequest.ParticipantType.GROUP.getCode();
            recipient = address;
        }
        else
        {
            switch (richMessage.getRecipient().getType())
            {
                case PHONE:
                    rType = "phone";
                    PhoneAddress phoneAddress = (PhoneAddress) record.getRecipient();
                    isFw = phoneAddress.isSelected();
                    isSf = phoneAddress.isVisible();
                    isSv = phoneAddress.isEnabled();
                    break;
                case INSTAGRAM:
                    rType = "instagram";
                    break;
                case USER_ID:
                    rType = "userId";
                    break;
                case USERNAME:
                    rType = "username";
                    break;
                default:
                    boolean enabled = DebugFlags.enabled;
                    Checks.require(false, "unknown address type: " + (richMessage.getRecipient()));
                    break;
            }
        }

        MessageSendRequest sendRequest;
        boolean recipientVerified = record.getRecipient().isVerified();
        // Extended send passes all the flags plus verification, and a verified recipient then has
        // SMS delivery turned off; the plain constructor receives isSf only.
        if (CoreApplication.getCoreInstance().getAppletConfig().usesExtendedSend())
        {
            sendRequest = new MessageSendRequest(internalId, richMessage, richMessage.getAssembledPayload(),
                    richMessage.getAttributes(), previewMediaId, memberMediaIdList, recipient, rType, true, isFw, isSf, isSv, recipientVerified);

            if (recipientVerified)
            {
                sendRequest.setSendAsSms(false);
            }
        }
        else
        {
            sendRequest = new MessageSendRequest(internalId, richMessage, richMessage.getAssembledPayload(),
                    richMessage.getAttributes(), previewMediaId, memberMediaIdList, recipient, rType, isSf);
        }

        sendRequest.send();
    }

    /**
     * Acts only on code 1072 results for this sender's content type or for a ForwardRequest.
     * Successful direct sends go to onMessageDispatched when the request is international, else to
     * onRecordStored; forwarded successes go to notifyStatus, and every error goes to
     * onMessageResult.
     */
    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg)
    {
        switch (msg.what)
        {
            case 1072:
                MessageSendRequest request = (MessageSendRequest) response;
                RichMessageBase sentRecord = request.getAccount();
                boolean isForwardMessage = sentRecord instanceof ForwardRequest;
                boolean isInternational = request.isInternational();
                final long internalId = request.getInternalId();
                if (request.getAccount().getContentType() == getContentType() ||
                        isForwardMessage)
                {
                    if (!isForwardMessage)
                    {
                        if (!MessageUtils.isError(msg))
                        {
                            MessageSendRequest.SendMessageResult result = (MessageSendRequest.SendMessageResult) msg.obj;
                            boolean isGroup = request.getRecipientType() == CommunicationsRequest.ParticipantType.GROUP.getCode();

                            if (isInternational)
                            {
                                onMessageDispatched(sentRecord, internalId, result.getMessageId(), result.getText(),
                                        result.getSentTime(), isGroup, this.getContentType() == ContentType.MANGO_LIGHT);
                            }
                            else
                            {
                                onRecordStored(sentRecord, internalId, result.getMessageId(), result.getSentTime(), isGroup);
                            }
                        }
                        else
                        {
                            onMessageResult(msg, internalId);
                        }
                    }
                    else
                    {
                        if (!MessageUtils.isError(msg))
                        {
                            MessageSendRequest.SendMessageResult result = (MessageSendRequest.SendMessageResult) msg.obj;
                            notifyStatus(internalId, result.getMessageId(), result.getSentTime());
                        }
                        else
                        {
                            onMessageResult(msg, internalId);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sets the server URL on the in-memory object, then writes it to the row: previews through
     * setRichPreview and rich media through updateMediaObject, and each write must report success.
     */
    private void updateMediaUrl(long rowId, MediaObject mediaObject, String serverUrl)
    {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(serverUrl), "server url is empty!");
        ConversationDatabase conversationDatabase = null;
        try
        {
            conversationDatabase = ConversationDatabase.getInstance().acquire();

            mediaObject.setServerUrl(serverUrl);
            boolean updated = false;

            switch (mediaObject.getType())
            {
                case PREVIEW_IMAGE:
                    updated = conversationDatabase.setRichPreview(rowId, (PreviewImageMedia) mediaObject);
                    Preconditions.require(DebugFlags.enabled && updated, "update in db not successful for: " + mediaObject + ", id: " + rowId);
                    break;
                case RICH_MEDIA:
                    updated = conversationDatabase.updateMediaObject(rowId, mediaObject);
                    Preconditions.require(DebugFlags.enabled && updated, "update in db not successful for: " + mediaObject + ", id: " + rowId);
                    break;
                default:
                    boolean enabled = DebugFlags.enabled;
                    Checks.require(false, "invalid media object type: " + mediaObject.getType());
                    break;
            }
        }
        finally
        {
            IoUtils.DbUtils.close(conversationDatabase);
        }


    }

    /**
     * Non-static inner class, created through newForwardRequest on a sender instance.
     * getContentType returns null, which is why onRequestCompleted detects forwards with
     * instanceof rather than by content type; the assembled payload is the JSON copied from the
     * source row by setPayload.
     */
    public final class ForwardRequest extends RichMessageBase
    {
        private final long forwardedRowId;

        private JSONObject payloadJson;

        public ForwardRequest(long forwardedRowId, long forwardionId, MangoContent content, ContactIdentifier address)
        {
            super(forwardionId, content, address);
            this.forwardedRowId = forwardedRowId;
        }

        @Override
        public ContentType getContentType()
        {
            return null;
        }

        public void setPayload(String payload) throws JSONException
        {
            payloadJson = new JSONObject(payload);
        }

        @Override
        public JSONObject getAssembledPayload()
        {
            return payloadJson;
        }
    }
}
