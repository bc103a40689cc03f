/*
 * Base for message sync calls: a GET that reads several message arrays from one reply and merges
 * them into one sorted list of ChatItems. Subclasses choose which categories to read and whether
 * the reply carries a server time. Each category names its JSON key, whether its messages are sent
 * or received, and a ParserConfiguration listing the parsers to try in order; the first parser
 * that matches an item parses it. A failure on one item is logged and the item dropped, but a
 * missing category array or a bad server time fails the whole response. The result reaches the
 * caller as a SyncResult in message.obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommunicationsRequest.AddressType;
import unnamed.CommunicationsRequest.ChatItem;
import unnamed.CommunicationsRequest.ContentAttributes;
import unnamed.CommunicationsRequest.DeliveryMethod;
import unnamed.CommunicationsRequest.GroupRichMessage;
import unnamed.CommunicationsRequest.GroupSimpleMessage;
import unnamed.CommunicationsRequest.MessageStatus;
import unnamed.CommunicationsRequest.MessageType;
import unnamed.CommunicationsRequest.ParticipantType;
import unnamed.CommunicationsRequest.ReadStatus;
import unnamed.CommunicationsRequest.RecipientAddress;
import unnamed.CommunicationsRequest.RichMessage;
import unnamed.CommunicationsRequest.RichMessageAttributes;
import unnamed.CommunicationsRequest.SimpleMessage;

public abstract class MessageSyncRequest extends ApiRequest {
    /**
     * Captured when the request object is built, not when it is sent, and exposed through
     * getStartTime for callers that need the request's own start time.
     */
    private long startTime = System.currentTimeMillis();
    protected MessageSyncRequest(int what, String path) {
        super(what, path);
    }

    @Override protected String getScheme() {
        return "http";
    }

    @Override protected int getRetryCount() {
        return 4;
    }

    @Override protected String getMethod() {
        return "GET";
    }

    /**
     * Maps each reply array key to a direction flag and a parser set. Sent and received variants
     * of the same kind share one ParserConfiguration; only isSent differs, and that flag is passed
     * unchanged into every message parsed from the array.
     */
    public enum MessageCategory {
        SENT_MESSAGES("sentMessages", true, ParserConfiguration.SIMPLE),
        RECEIVED_MESSAGES("recMessages", false, ParserConfiguration.SIMPLE),
        RICH_SENT_MESSAGES("sentRichMessages", true, ParserConfiguration.RICH),
        RICH_RECEIVED_MESSAGES("recRichMessages", false, ParserConfiguration.RICH),
        GROUP_SENT_MESSAGES("sentGroupMessages", true, ParserConfiguration.GROUP),
        GROUP_RECEIVED_MESSAGES("recGroupMessages", false, ParserConfiguration.GROUP);

        private String jsonFieldName;
        private boolean isSent;
        private ParserConfiguration parserConfiguration;

        MessageCategory(String jsonFieldName, boolean isSent, ParserConfiguration parserConfiguration) {
            this.jsonFieldName = jsonFieldName;
            this.isSent = isSent;
            this.parserConfiguration = parserConfiguration;
        }
    }

    /**
     * Every category returned must have its key present as an array in the reply, because
     * getJSONArray throws JSONException when the key is missing or not an array, and that
     * exception leaves parseResponse.
     */
    protected abstract MessageCategory[] getMessageCategories();
    /**
     * When true, the reply must contain a "now" timestamp; a missing key throws JSONException and
     * an unparseable one throws BatchException.
     */
    protected abstract boolean hasServerTime();

    /**
     * Parses every selected category into one list, reads the optional server time, sorts, and
     * stores the outcome in message.obj. Per-message problems are absorbed inside parseMessages,
     * so only structural problems with the reply reach the caller as exceptions.
     */
    @Override protected void parseResponse(JSONObject responseJson, Message message) throws JSONException, BatchException {
        List<ChatItem> result = new ArrayList<>();

        // Category order here does not decide the final order, because the merged list is sorted
        // afterwards.
        for (MessageCategory cat: getMessageCategories()) {
            result.addAll(parseMessages(responseJson.getJSONArray(cat.jsonFieldName),
                    cat.isSent,
                    cat.parserConfiguration));
        }

        // Stays 0 when the subclass declares no server time, so callers of getServerTime receive 0
        // in that case.
        long serverTime = 0;
        if (hasServerTime()) {
            try {
                serverTime = IoUtils.TimeFormat.parseFullTimestamp(responseJson.getString("now"));
            } catch (ParseException e) {
                // A bad timestamp fails the whole sync, unlike a bad timestamp inside a single
                // message, which only drops that message.
                throw new BatchException(e);
            }
        }

        // Sorts by ChatItem's natural ordering, so sent, received, rich and group items end up
        // interleaved rather than grouped by category.
        Collections.sort(result);

        message.obj = new SyncResult(result, serverTime);
    }

    /**
     * Result object placed in message.obj by parseResponse. It keeps the sorted list by reference,
     * so changes made through getMessages alter the stored result.
     */
    public class SyncResult {
        private List<ChatItem> messages;
        private long serverTime;

        public SyncResult(List<ChatItem> messages, long serverTime) {
            super();
            this.messages = messages;
            this.serverTime = serverTime;
        }

        public long getServerTime() {
            return serverTime;
        }

        public List<ChatItem> getMessages() {
            return messages;
        }

    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns one ChatItem per element that some parser accepts and parses without error. Each
     * element is handled in its own try block, so one bad message is logged and skipped while the
     * rest still parse. An element that no parser matches is dropped silently. For example, in the
     * GROUP configuration an item whose "type" is neither NORMAL nor RICH produces nothing.
     */
    private List<ChatItem> parseMessages(JSONArray messageArray, boolean isSent, ParserConfiguration parserConfiguration) {
        List<ChatItem> result = new ArrayList<>();
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                try {
                    final JSONObject messageJson = messageArray.getJSONObject(i);
                    // Parsers are tried in their configured order and the loop stops at the first
                    // match, so a parser that accepts everything must come last in its array.
                    for (MessageParser parser: parserConfiguration.messageParsers) {
                        if (parser.matches(messageJson)) {
                            result.add(parser.parseMessage(messageJson, isSent));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                } catch (BatchException e) {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                } catch (Throwable t) {
                    AppLogger.getLogger().log(Level.SEVERE, t);
                }
            }
        }
        return result;
    }

    /**
     * Strategy for turning one JSON item into a ChatItem. The private constructor means only
     * classes nested in MessageSyncRequest can subclass it.
     */
    abstract static class MessageParser {
        private MessageParser() {}

        /**
         * Should be implemented in case of additional conditions needed to separate two MessageParser's inputs
         */
        public boolean matches(JSONObject messageJson) throws JSONException {
            // Accepting everything suits the SIMPLE and RICH configurations, where the parser is
            // the only one in its array.
            return true;
        }
        public abstract ChatItem parseMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException;
    }

    /**
     * Parses the flat one-to-one message shape. Each field is read through its own protected
     * getter, so the group subclass can remap individual fields while reusing parseSimpleMessage.
     */
    static class NormalMessageParser extends MessageParser {
        private NormalMessageParser() {
            super();
        }

        @Override public ChatItem parseMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseSimpleMessage(messageJson, isSent);
        }

        protected String getMessageText(JSONObject messageJson) throws JSONException {
            return messageJson.getString("messageText");
        }
        protected String getSenderId(JSONObject messageJson) throws JSONException {
            return messageJson.getString("senderId");
        }
        protected ParticipantType getSenderType(JSONObject messageJson) throws JSONException {
            return ParticipantType.fromString(messageJson.getString("senderType"));
        }
        protected String getRecipientId(JSONObject messageJson) throws JSONException {
            return messageJson.getString("recipientId");
        }
        protected ParticipantType getRecipientType(JSONObject messageJson) throws JSONException {
            return ParticipantType.fromString(messageJson.getString("recipientType"));
        }
        protected MessageType getMessageType(JSONObject messageJson) throws JSONException {
            return MessageType.fromString(messageJson.getString("messageType"));
        }
        protected MessageStatus getMessageStatus(JSONObject messageJson) throws JSONException {
            return MessageStatus.fromString(messageJson.getString("messageStatus"));
        }
        protected DeliveryMethod getDeliveryMethod(JSONObject messageJson) throws JSONException {
            return DeliveryMethod.fromString(messageJson.getString("deliveryMethod"));
        }

        /**
         * Builds a SimpleMessage from the item. Fields read with getString are required, and a
         * missing one throws JSONException; senderName and failedMessageId use optString and
         * become "" when absent. A timestamp that fails to parse throws BatchException. Both
         * exceptions are caught per item by parseMessages.
         */
        public SimpleMessage parseSimpleMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            // messageId is read directly rather than through a getter, so group items must also
            // use the "messageId" key.
            String messageId = messageJson.getString("messageId");
            String messageText = getMessageText(messageJson);
            String senderId = getSenderId(messageJson);
            ParticipantType senderType = getSenderType(messageJson);
            String senderName = messageJson.optString("senderName");
            String recipientId = getRecipientId(messageJson);
            ParticipantType recipientType = getRecipientType(messageJson);
            MessageType messageType = getMessageType(messageJson);
            MessageStatus messageStatus = getMessageStatus(messageJson);
            DeliveryMethod deliveryMethod = getDeliveryMethod(messageJson);

            long time;
            try {
                time = IoUtils.TimeFormat.parseFullTimestamp(messageJson.getString("time"));
            } catch (ParseException e) {
                throw new BatchException(e);
            }

            // mediaUrls is optional: with no such key the list is empty, while a key that is
            // present must hold an array of strings.
            List<String> mediaUrls = new ArrayList<>();
            if (messageJson.has("mediaUrls")) {
                JSONArray mediaUrlsArray = messageJson.getJSONArray("mediaUrls");
                for (int i = 0; i < mediaUrlsArray.length(); i++) {
                    mediaUrls.add(mediaUrlsArray.getString(i));
                }
            }
            final String failedMessageId = messageJson.optString("failedMessageId");
            return new SimpleMessage(
                    messageId,
                    messageText,
                    senderId,
                    senderType,
                    senderName,
                    recipientId,
                    recipientType,
                    messageType,
                    messageStatus,
                    deliveryMethod,
                    time,
                    isSent,
                    mediaUrls,
                    failedMessageId);
        }
    }

    /**
     * Maps the group message shape onto the simple-message fields and wraps the result as a
     * GroupSimpleMessage. Both parseSimpleMessage and parseMessage are overridden, so either entry
     * point yields the group type.
     */
    static class NormalGroupMessageParser extends NormalMessageParser {
        private NormalGroupMessageParser() {
            super();
        }

        @Override public SimpleMessage parseSimpleMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseGroupNormalMessage(messageJson, isSent);
        }
        @Override public ChatItem parseMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseGroupNormalMessage(messageJson, isSent);
        }

        /**
         * Reads the group's "type" key rather than "messageType". Only NORMAL items are accepted,
         * which leaves RICH items for the next parser in the GROUP configuration.
         */
        @Override public boolean matches(JSONObject messageJson) throws JSONException {
            MessageType messageType = MessageType.fromString(messageJson.getString("type"));
            return messageType == MessageType.NORMAL;
        }
        @Override protected String getMessageText(JSONObject messageJson) throws JSONException {
            return messageJson.getString("payload");
        }
        /**
         * Returns the id of the first sender address whose type is PN, RN or OFFNET, and null when
         * none qualifies. For example, addresses OFFNET "b" then PN "a" give "b".
         */
        @Override protected String getSenderId(JSONObject messageJson) throws JSONException {
            JSONArray senderAddressList = messageJson.getJSONArray("senderAddressList");
            // With debug flags off, require does nothing, so an empty list just produces a null
            // sender id. With them on, an empty list throws AssertionFailure, which parseMessages
            // logs before dropping the item.
            Checks.require(DebugFlags.enabled && senderAddressList.length() > 0,
                    "Sender address list should not be empty");
            for (int i = 0; i < senderAddressList.length(); i++) {
                JSONObject senderAddress = senderAddressList.getJSONObject(i);
                AddressType senderType = AddressType.fromString(senderAddress.getString("type"));
                switch (senderType) {
                    case PN:
                    case RN:
                    case OFFNET:
                        return senderAddress.getString("id");
                    default:
                        break;
                }
            }
            return null;
        }

        /**
         * Group items have fixed participant, type and delivery values: the sender type is GROUP,
         * the recipient is the group id typed as PHONE, the message type is NORMAL and delivery is
         * ONNET.
         */
        @Override protected ParticipantType getSenderType(JSONObject messageJson) {
            return ParticipantType.GROUP;
        }
        @Override protected String getRecipientId(JSONObject messageJson) throws JSONException {
            return messageJson.getString("groupId");
        }
        @Override protected ParticipantType getRecipientType(JSONObject messageJson) {
            return ParticipantType.PHONE;
        }
        @Override protected MessageType getMessageType(JSONObject messageJson) {
            return MessageType.NORMAL;
        }
        /**
         * Translates the group "status" into a MessageStatus: DELETED and UNREAD map across
         * directly, while READ and any other value become READ.
         */
        @Override protected MessageStatus getMessageStatus(JSONObject messageJson) throws JSONException {
            ReadStatus status = ReadStatus.fromString(messageJson.getString("status"));
            switch (status) {
                case DELETED:
                    return MessageStatus.DELETED;
                case UNREAD:
                    return MessageStatus.UNREAD;
                case READ:
                default:
                    return MessageStatus.READ;
            }
        }
        @Override protected DeliveryMethod getDeliveryMethod(JSONObject messageJson) {
            return DeliveryMethod.ONNET;
        }

        /**
         * Adds the group id and the raw membersMsgStatus array to the simple fields. The array is
         * kept as its JSON text; the text is "" when the key is missing or not an array, since
         * optJSONArray then returns null.
         */
        public GroupSimpleMessage parseGroupNormalMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            String groupId = messageJson.getString("groupId");
            JSONArray previewStatusList = messageJson.optJSONArray("membersMsgStatus");

            String membersPreviewStatusListJson = previewStatusList != null ? previewStatusList.toString() : "";
            // Must call super.parseSimpleMessage: this class overrides parseSimpleMessage to come
            // back here, so an unqualified call would recurse without end.
            return new GroupSimpleMessage(super.parseSimpleMessage(messageJson, isSent), groupId, membersPreviewStatusListJson);
        }
    }

    /**
     * Parses the rich message shape: addresses come as typed lists, attributes are built from
     * "attributes", and every parsed message is checked by validateAttributes before it is
     * returned.
     */
    static class RichMessageParser extends MessageParser {
        private RichMessageParser() {
            super();
        }

        @Override public ChatItem parseMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseRichMessage(messageJson, isSent);
        }

        public String getMessageId(JSONObject messageJson) throws JSONException {
            return messageJson.getString("id");
        }

        /**
         * Each address entry needs both "type" and "id"; a missing list or entry field throws
         * JSONException, and parseMessages then drops the whole message.
         */
        public List<RecipientAddress> parseRecipientAddresses(JSONObject messageJson) throws JSONException {
            List<RecipientAddress> recipientAddressList = new ArrayList<>();
            JSONArray addrList = messageJson.getJSONArray("recipientAddressList");
            for (int i = 0; i < addrList.length(); i++) {
                JSONObject jsonObjectAddr = addrList.getJSONObject(i);
                recipientAddressList.add(new RecipientAddress(
                        AddressType.fromString(jsonObjectAddr.getString("type")),
                        jsonObjectAddr.getString("id")
                ));
            }
            return recipientAddressList;
        }

        protected ContentAttributes getAttributes(JSONObject messageJson) throws JSONException {
            return ContentAttributes.fromJson(messageJson.getJSONObject("attributes"));
        }

        /**
         * Every field is read before validation, so a missing required key such as "payload",
         * "previewMediaUrl" or "time" fails first with its own exception. The validation failure
         * message includes the full JSON text of the item.
         */
        public RichMessage parseRichMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            String messageId = getMessageId(messageJson);
            String messageText = messageJson.getString("payload");
            String messageSubscript = messageJson.optString("subscript");
            String senderName = messageJson.optString("senderName");
            JSONArray senderAddressListJson = messageJson.getJSONArray("senderAddressList");
            List<RecipientAddress> senderAddressList = new ArrayList<>();
            for (int i = 0; i < senderAddressListJson.length(); i++) {
                final JSONObject jsonObjectAddr = senderAddressListJson.getJSONObject(i);
                senderAddressList.add(new RecipientAddress(
                        AddressType.fromString(jsonObjectAddr.getString("type")),
                        jsonObjectAddr.getString("id")
                ));
            }
            List<RecipientAddress> recipientAddressList = parseRecipientAddresses(messageJson);
            MessageType messageType = MessageType.fromString(messageJson.getString("type"));
            // status is optional; a missing key passes "" to ReadStatus.fromString.
            ReadStatus readStatus = ReadStatus.fromString(messageJson.optString("status"));

            ContentAttributes attributes = getAttributes(messageJson);

            // Required here, and also passed to the attribute validator alongside the payload.
            String previewMediaUrl = messageJson.getString("previewMediaUrl");
            List<String> mediaUrls = new ArrayList<>();
            if (messageJson.has("mediaUrls")) {
                JSONArray mediaUrlsArray = messageJson.getJSONArray("mediaUrls");
                for (int i = 0; i < mediaUrlsArray.length(); i++) {
                    mediaUrls.add(mediaUrlsArray.getString(i));
                }
            }

            long time;
            try {
                time = IoUtils.TimeFormat.parseFullTimestamp(messageJson.getString("time"));
            } catch (ParseException e) {
                throw new BatchException(e);
            }

            // Reject rich messages whose content attributes fail validation
            String attributeValidationError = validateAttributes(attributes, messageText, previewMediaUrl);
            // validateAttributes returns null on success, so both null and "" count as valid.
            if (!TextUtils.isEmpty(attributeValidationError)) {
                throw new BatchException("invalid rich message! Reason: " + attributeValidationError +
                        "\n" + messageJson.toString());
            }

            return new RichMessage(
                    messageId,
                    messageText,
                    messageSubscript,
                    senderName,
                    senderAddressList,
                    recipientAddressList,
                    messageType,
                    readStatus,
                    attributes,
                    previewMediaUrl,
                    mediaUrls,
                    time,
                    isSent);
        }
    }

    /**
     * Rich messages inside groups: the id comes from "messageId", there is no recipient list, and
     * attributes are built with their message type. It uses the same override pattern as the
     * normal group parser, so both entry points yield GroupRichMessage.
     */
    static class RichGroupMessageParser extends RichMessageParser {
        private RichGroupMessageParser() {
            super();
        }

        @Override public RichMessage parseRichMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseGroupRichMessage(messageJson, isSent);
        }
        @Override public ChatItem parseMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            return parseGroupRichMessage(messageJson, isSent);
        }

        /**
         * Only RICH items are accepted; because this parser is second in GROUP, it sees only items
         * that the normal group parser rejected.
         */
        @Override public boolean matches(JSONObject messageJson) throws JSONException {
            MessageType messageType = MessageType.fromString(messageJson.getString("type"));
            return messageType == MessageType.RICH;
        }
        @Override public String getMessageId(JSONObject messageJson) throws JSONException {
            return messageJson.getString("messageId");
        }
        /**
         * The JSON is not read here, so group rich items need no "recipientAddressList" key.
         */
        @Override public List<RecipientAddress> parseRecipientAddresses(JSONObject messageJson) {
            return new ArrayList<>();
        }
        @Override protected ContentAttributes getAttributes(JSONObject messageJson) throws JSONException {
            return RichMessageAttributes.fromJsonWithMessageType(messageJson.getJSONObject("attributes"));
        }

        public GroupRichMessage parseGroupRichMessage(JSONObject messageJson, boolean isSent) throws JSONException, BatchException {
            String groupId = messageJson.getString("groupId");
            JSONArray previewStatusList = messageJson.optJSONArray("membersMsgStatus");

            String membersPreviewStatusListJson = previewStatusList != null ? previewStatusList.toString() : "";
            // Calls super.parseRichMessage for the same reason as the normal group parser: the
            // overridden parseRichMessage would call back here and loop.
            return new GroupRichMessage(super.parseRichMessage(messageJson, isSent), groupId, membersPreviewStatusListJson);
        }
    }

    /**
     * Fixed parser sets, each tried in array order. The parsers have no fields, so the single
     * instances held by these constants serve every request.
     */
    enum ParserConfiguration {
        SIMPLE(new MessageParser[] {new NormalMessageParser()}),
        RICH(new MessageParser[] {new RichMessageParser()}),
        /**
         * Normal group items are tried before rich ones; an item matching neither is dropped.
         */
        GROUP(new MessageParser[] {new NormalGroupMessageParser(), new RichGroupMessageParser()});

        private MessageParser[] messageParsers;

        ParserConfiguration(MessageParser[] parsers) {
            this.messageParsers = parsers;
        }
    }

    /**
     * Returns null when the rich message is acceptable, otherwise a reason string. The checks run
     * in order: attributes must be non-null, the configured account matcher must not match, and
     * the content type must not be empty. For example, non-null attributes with an empty content
     * type and no matcher configured return "contentType is empty!".
     */
    private static String validateAttributes(ContentAttributes attributes,
                                             String payload,
                                             String previewMediaUrl) {
        if (attributes == null) {
            return "attributes are null";
        }
        // The matcher is fetched from the application config on each call; when none is configured
        // this check is skipped, and a positive match rejects the message.
        AccountMatcher matcher = CoreApplication.getCoreInstance().getAppletConfig().getAccountMatcher();
        if (matcher != null && matcher.matches(attributes, payload, previewMediaUrl)) {
            return "optioan applet validator fail";
        }
        if (TextUtils.isEmpty(attributes.getContentType())) {
            return "contentType is empty!";
        }
        return null;
    }
}
