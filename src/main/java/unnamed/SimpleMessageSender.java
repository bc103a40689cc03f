/*
 * Sends simple messages by first storing each one as a local row and then issuing network requests
 * for it. When the message has a picture path, the picture is uploaded first; when that upload's
 * response arrives, the row's media gets its server URL and the text request follows, carrying the
 * returned media id. Responses come back through onRequestCompleted, keyed by message code: errors
 * mark the local row failed, and successes record the server message id and timestamp. Phone
 * recipients are handled here, while other recipient types go through protected hooks that return
 * null or -1 unless overridden. Forwarding copies an already stored row into a new one.
 */
package unnamed;

import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SimpleMessageSender extends MessageSender {
    /**
     * Lazily created singleton, shared by every caller of initExecutor.
     */
    private static SimpleMessageSender instance;

    /**
     * Forwarding entry point: the source must be a SimpleMessageRequest or the cast throws, and
     * the result is null when the attachment could not be forwarded.
     */
    @Override
    protected LongValue insertLocalRecord(BaseMessage source) {
        SimpleMessageRequest request = (SimpleMessageRequest) source;
        return sendInternal(request);
    }

    @Override
    protected BaseMessage createRequestRecord(long messageId, long userId, ContactIdentifier rec) {
        return newSimpleRequest(messageId, userId, rec);
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SimpleMessageSender initExecutor() {
        if (instance == null) {
            instance = new SimpleMessageSender();
        }
        return instance;
    }

    /**
     * Registers for exactly the four codes that onRequestCompleted switches on.
     */
    @Override
    protected void onSetup() {
        EventBus.getInstance().register(1064, this);
        EventBus.getInstance().register(1098, this);
        EventBus.getInstance().register(1063, this);
        EventBus.getInstance().register(1071, this);
    }

    /**
     * Passes a null server id, so onMessageUpdated stores only the current time and skips its 6001
     * post and analytics event; 6004 is posted after that.
     */
    @Override
    protected void onMessageLoaded(BaseMessage source, long messageId) {
        onMessageUpdated(source, messageId, null, System.currentTimeMillis(), false);
        EventBus.getInstance().post(6004);
    }

    /**
     * Stores the server id and timestamp on the local message; only a non-empty server id counts
     * as a successful send, which posts 6001 and logs the analytics event.
     */
    @Override
    protected void onMessageUpdated(BaseMessage source, long messageId, String serverMsgId, long ts, boolean emphasize) {
        InboxManager.getInstance().setExternalMessageId(messageId, serverMsgId, ts);
        if (!TextUtils.isEmpty(serverMsgId)) {
            EventBus.getInstance().post(6001);
            AnalyticsManager.getInstance().logFlurryEvent("Send simple on-net text");
        }
    }

    /**
     * msgId is passed on as the timestamp argument.
     */
    @Override
    protected void onRecordStored(BaseMessage source, long localId, String prefixServId, long msgId, boolean emphasize) {
        onMessageUpdated(source, localId, prefixServId, msgId, emphasize);
    }

    /**
     * serverId and fromMessageScheduler are not used; prefixServId is stored as the server id and
     * msgId as the timestamp.
     */
    @Override
    protected void onMessageDispatched(BaseMessage source, long messageId, String prefixServId, String serverId, long msgId, boolean emphasize, boolean fromMessageScheduler) {
        onMessageUpdated(source, messageId, prefixServId, msgId, emphasize);
    }

    /**
     * Marks the local message failed with a text and a code taken from the response. A StringPair
     * supplies the text and msg.arg2 supplies the code. A network error picks its text by
     * connectivity and forces the code to 1. Anything else uses the server-unreachable text with
     * msg.arg2.
     */
    @Override
    protected void onMessageResult(Message msg, long localId) {
        String error;
        int code = msg.arg2;
        if (msg.obj instanceof StringPair) {
            StringPair sp = (StringPair) msg.obj;
            error = sp.getValue();
        } else if (MessageUtils.isNetworkError(msg)) {
            // When IoUtils.AudioFeature.isNetworkConnected() is true, the server-unreachable text is shown;
            // otherwise the no-network text is shown.
            error = IoUtils.AudioFeature.isNetworkConnected() ?
                    CoreApplication.getCoreInstance().getString(R.string.error_server_unreachable) :
                    CoreApplication.getCoreInstance().getString(R.string.error_no_network);
            code = 1;
        } else {
            error = CoreApplication.getCoreInstance().getString(R.string.error_server_unreachable);
        }

        InboxManager.getInstance().markMessageFailed(localId, error, code);
    }

    /**
     * Dispatches by msg.what, and each case casts the response to the one request type it expects,
     * so a code paired with another type throws ClassCastException; codes with no case are
     * ignored. The picture uploads (1063, 1071) chain into a text send on success, and the text
     * sends (1064, 1098) finish by recording the server id. Every error response goes to
     * onMessageResult.
     */
    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg) {
        switch (msg.what) {
            case 1063: {
                MediaPictureMessage rsp = (MediaPictureMessage) response;
                long localId = rsp.getTimestamp();
                SimpleMessage serverMessage = (SimpleMessage) rsp.getConversation();
                if (MessageUtils.isErrorResponse(msg)) {
                    onMessageResult(msg, localId);
                } else {
                    MediaPictureMessage.PictureMessageResult pictureResult = (MediaPictureMessage.PictureMessageResult) msg.obj;
                    // The URL is saved on the row's media before the text is sent. The text
                    // request carries the picture id as its only media key and hasGroupRecipients
                    // false, which matches the non-group branch of sendPictureMessage that built
                    // this MediaPictureMessage.
                    updateServerUrl(localId, (TextMessage) rsp.getMedia(), pictureResult.getPicUrl());

                    // success: go on to send text.
                    sendTextMessage(serverMessage, localId, Collections.singletonList(String.valueOf(pictureResult.getPicId())), false);
                }
            }
            break;

            case 1064: {
                SendTextRequest rq = (SendTextRequest) response;
                long localId = rq.getLocalId();
                Assertions.check(DebugFlags.enabled && localId >= 0, "invalid messageId: " + localId);
                if (MessageUtils.isErrorResponse(msg)) {
                    onMessageResult(msg, localId);
                } else {
                    SendTextRequest.SendTextResult sendTextResult = (SendTextRequest.SendTextResult) msg.obj;
                    onMessageUpdated(rq.getCallback(), localId, sendTextResult.getMessageId(), sendTextResult.getNow(), false);
                }
            }
            break;

            case 1071: {
                MediaRequest rq = (MediaRequest) response;
                long localId = rq.getTimestamp();
                SimpleMessage serverMessage = (SimpleMessage) rq.getRecipient();
                if (MessageUtils.isErrorResponse(msg)) {
                    onMessageResult(msg, localId);
                } else {
                    ServerRequest.UploadResult mediaResult = (ServerRequest.UploadResult) msg.obj;
                    Checks.require(DebugFlags.enabled && "gms".equals(rq.getPurpose()),
                            "the only purpose for this request is group message sending");
                    // After the URL is saved, the media id becomes the only media key and the text
                    // goes out with hasGroupRecipients true, because sendPictureMessage builds a
                    // MediaRequest only for group sends.
                    updateServerUrl(localId, (TextMessage) rq.getMedia(), mediaResult.getUrl());

                    // success: go on to send text.
                    sendTextMessage(serverMessage, localId, Collections.singletonList(mediaResult.getMediaId()), true);
                }
            }
            break;

            case 1098: {
                SendGroupMessageRequest rq = (SendGroupMessageRequest) response;
                long localId = rq.getTimestamp();
                Assertions.check(DebugFlags.enabled && localId >= 0, "invalid messageId: " + localId);
                if (MessageUtils.isErrorResponse(msg)) {
                    onMessageResult(msg, localId);
                } else {
                    SendGroupMessageRequest.SendResult groupResult = (SendGroupMessageRequest.SendResult) msg.obj;
                    // Group sends store the result's message id and send time, with emphasize set
                    // to true.
                    onMessageUpdated(rq.getCallback(), localId, groupResult.getMsgId(), groupResult.getTimeSent(), true);
                }
            }
            break;
        }
    }

    /**
     * Creates the local row for a new outgoing message. A non-empty subject is treated as a local
     * picture path and stored as the row's single media object; otherwise media stays null.
     */
    @Override
    protected LongValue prepareLocalRecord(BaseMessage msg) {
        SimpleMessage message = (SimpleMessage) msg;
        String path = message.getSubject();
        TextMessage media = null;
        if (!TextUtils.isEmpty(path)) {
            AppLogger.getLogger().log(Level.INFO, "SimpleMessageSender: message to be sent picture path: " + path);
            media = new TextMessage(path);
        }

        long rowId = insertMessageRow(message, media);

        LongValue value = new LongValue();
        value.setValue(rowId);
        return value;
    }

    /**
     * Does no lookup: it wraps the given messageId as the key and ignores message and userId.
     */
    @Override
    protected LongValue findLocalRecord(BaseMessage message, long messageId, long userId) {
        LongValue value = new LongValue();
        value.setValue(messageId);
        return value;
    }

    /**
     * Builds the forwarding request, where rowId names the already stored row whose text and media
     * sendInternal copies.
     */
    protected SimpleMessageRequest newSimpleRequest(long rowId, long userId, ContactIdentifier recipient) {
        return new SimpleMessageRequest(rowId, userId, recipient);
    }

    /**
     * Copies a stored row into a new one for forwarding. Column 6 becomes the message text, and
     * column 17, parsed as a JSON media array, supplies the attachment; only the first media
     * object is kept, cast to TextMessage. The new row is inserted even when the attachment's path
     * is empty or its file is missing, and in that case the new row is marked failed and null is
     * returned instead of a key. The database and cursor are closed in finally on every path.
     */
    protected LongValue sendInternal(SimpleMessageRequest req) {
        ConversationDatabase db = null;
        Cursor csr = null;
        try {
            db = ConversationDatabase.getInstance().open();

            // load the stored message that is being forwarded
            csr = db.getMessage(req.rowId);
            boolean hasRow = csr.moveToFirst();
            Checks.require(DebugFlags.enabled & hasRow, "The message that was selected for forwarding magically disappeared!!!");

            SimpleMessageContent content = req.getContent();
            content.setMessageText(csr.getString(6));

            String mediaUrls = csr.getString(17);
            boolean forwardingAttachmentFailed = false;
            TextMessage media = null;
            if (!TextUtils.isEmpty(mediaUrls)) {
                List<MediaObject> objs = MediaObject.fromJsonArray(mediaUrls);
                if (objs != null && objs.size() > 0) {
                    media = (TextMessage) objs.get(0);

                    // The copied media's server URL is replaced with "pending" before the new row
                    // is written, so the new row does not carry the stored URL.
                    media.setServerUrl("pending");
                    // get the filepath from the media object
                    content.setAttachedPicturePath(media.getLocalPath());
                    forwardingAttachmentFailed = TextUtils.isEmpty(media.getLocalPath()) || !MediaObjectDownloadManager.fileExists(media.getLocalPath());
                }
            }

            // insert a new row into the message table
            long rowId = insertMessageRow(req, media);

            if (forwardingAttachmentFailed) {
                // mark as failed and return null.
                InboxManager.getInstance().markMessageFailed(rowId, CoreApplication.getCoreInstance().getString(R.string.error_could_not_forward));
                return null;
            } else {
                // return the generated value
                LongValue value = new LongValue();
                value.setValue(rowId);
                return value;
            }
        } finally {
            IoUtils.DbUtils.close(db);
            IoUtils.DbUtils.close(csr);
        }
    }

    /**
     * Inserts the row and returns its id. For phone recipients the row is written here, with the
     * user's own address as sender and the thread address list for the message's local id, and
     * then conversations are notified for that id; other types go to insertRowForMessage. A null
     * media stores no media list.
     */
    private long insertMessageRow(SimpleMessage message, MediaObject media) {
        long rowId;
        switch (message.getRecipient().getType()) {
            case PHONE:
                String from = InboxManager.getInstance().getUserAddress();
                PhoneAddress phone = (PhoneAddress) message.getRecipient();

                ConversationDatabase db = null;
                try {
                    db = ConversationDatabase.getInstance().open();
                    String threadAddresses = db.getThreadAddress(message.getLocalId());
                    rowId = db.insertTextMessage(message.getLocalId(), from, phone.getAddress(), message.getTimestamp(),
                            message.getBody(), media != null ? Collections.singletonList(media) : null, threadAddresses);
                    InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(message.getLocalId()));
                } finally {
                    IoUtils.DbUtils.close(db);
                }
                break;

            default:
                rowId = insertRowForMessage(message, media);
                break;
        }
        Assertions.check(DebugFlags.enabled && rowId > 0, "rowId not valid!");
        return rowId;
    }

    /**
     * Insert a new row into the message table.
     */
    protected long insertRowForMessage(SimpleMessage message, MediaObject media) {
        // Without an override, non-phone messages get -1 as their row id.
        return -1;
    }

    /**
     * Starts sending once the local row exists. A non-empty thread address list marks the message
     * as a group send, which decides which request types are built for phone recipients. A picture
     * path in the subject means the picture is uploaded first and the text is sent later from
     * onRequestCompleted; otherwise the text goes out now with no media keys.
     */
    @Override
    protected void onMessageSubmitted(BaseMessage source, LongValue dbKey) {
        SimpleMessage message = (SimpleMessage) source;
        AppLogger.getLogger().log(Level.INFO, "SimpleMessageSender: sending message: " + source + ", internalId = " + dbKey.getValue());

        // read out group addresses here.
        boolean hasGroupRecipients = false;
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().open();
            String recipientList = db.getThreadAddress(message.getLocalId());
            hasGroupRecipients = !TextUtils.isEmpty(recipientList);
        } finally {
            IoUtils.DbUtils.close(db);
        }

        if (!TextUtils.isEmpty(message.getSubject())) {
            // upload a picture before sending any text.
            sendPictureMessage(message, dbKey.getValue(), hasGroupRecipients);
        } else {
            // send the text message
            sendTextMessage(message, dbKey.getValue(), null, hasGroupRecipients);
        }
    }

    /**
     * For phone recipients, a group send uploads through a MediaRequest with purpose "gms",
     * handled by case 1071, and a single send uploads through a MediaPictureMessage whose success
     * is not required, handled by case 1063. Other recipient types use createPictureRequest.
     */
    private void sendPictureMessage(SimpleMessage sourceMessage, long dbKey, boolean hasGroupRecipients) {
        ApiRequest req;
        switch (sourceMessage.getRecipient().getType()) {
            case PHONE:
                AppLogger.getLogger().log(Level.INFO, "SimpleMessageSender: has picture, attach picture first!");
                TextMessage media = new TextMessage(sourceMessage.getSubject());
                if (hasGroupRecipients) {
                    req = new MediaRequest("gms", media, sourceMessage, dbKey);
                } else {
                    MediaPictureMessage picReq = new MediaPictureMessage(media, sourceMessage, dbKey);

                    picReq.setRequireSuccess(false);
                    req = picReq;
                }

                break;

            default:
                req = createPictureRequest(sourceMessage, dbKey);
                break;
        }
        Checks.require(DebugFlags.enabled && req != null, "unhandled address type: " + sourceMessage.getRecipient().getType());

        req.execute();
    }

    /**
     * Create the picture sending request for recipients that are not phone numbers.
     */
    protected MediaPictureMessage createPictureRequest(SimpleMessage sourceMessage,
                                                       long dbKey) {
        // override me
        return null;
    }

    /**
     * mediaKeys is null for plain text and a one-element list after an upload. A single phone send
     * uses SendTextRequest, with phone participant codes for both sides and the user's id, handled
     * by case 1064. A group send uses SendGroupMessageRequest addressed to the recipient's
     * address, handled by case 1098.
     */
    private void sendTextMessage(SimpleMessage sourceMessage, long dbKey, List<String> mediaKeys, boolean hasGroupRecipients) {
        ApiRequest req;
        switch (sourceMessage.getRecipient().getType()) {
            case PHONE:
                PhoneAddress phone = (PhoneAddress) sourceMessage.getRecipient();
                String from = InboxManager.getInstance().getUserAddress();
                if (!hasGroupRecipients) {
                    req = new SendTextRequest(dbKey, sourceMessage.getBody(), phone.getAddress(), CommunicationsRequest.ParticipantType.PHONE.getCode(),
                            from, CommunicationsRequest.ParticipantType.PHONE.getCode(),
                            ProfileManager.getInstance().getUserId(), sourceMessage, mediaKeys);
                } else {
                    req = new SendGroupMessageRequest(sourceMessage.getRecipient().getAddress(),
                            sourceMessage.getBody(), mediaKeys, dbKey, sourceMessage);
                }
                break;

            default:
                req = createTextRequest(sourceMessage, dbKey, mediaKeys);
                break;
        }
        Checks.require(DebugFlags.enabled && req != null, "unhandled address type: " + sourceMessage.getRecipient().getType());
        req.execute();
    }

    /**
     * Create the send text request for recipients that are not phone numbers.
     */
    protected SendTextRequest createTextRequest(SimpleMessage sourceMessage,
                                                long dbKey, List<String> mediaKeys) {
        // override me
        return null;
    }

    /**
     * Sets the server URL on the media object in memory first, then persists that object on row
     * localMessageId.
     */
    private void updateServerUrl(long localMessageId, TextMessage media, String serverUrl) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(serverUrl), "server url is empty!");

        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().open();
            media.setServerUrl(serverUrl);
            boolean updated = db.updateMediaObject(localMessageId, media);
            Assertions.check(DebugFlags.enabled && updated, "update in db not successful for: " + media + ", id: " + localMessageId);
        } finally {
            IoUtils.DbUtils.close(db);
        }
    }
    /**
     * Forwarding request that starts with empty content, which sendInternal then fills from the
     * stored row.
     */
    public final class SimpleMessageRequest extends SimpleMessage {
        private final long rowId;

        public SimpleMessageRequest(long rowId, long userId, ContactIdentifier recipient) {
            super(userId, new SimpleMessageContent(), recipient);
            this.rowId = rowId;
        }

        @Override
        public boolean hasContent() {
            // Always reports content, because the content is filled from the database after
            // construction.
            return true;
        }

        @Override
        public CommunicationsRequest.ChatItem.ItemHolderType getType() {
            return CommunicationsRequest.ChatItem.ItemHolderType.SIMPLE_MESSAGE;
        }
    }

}
