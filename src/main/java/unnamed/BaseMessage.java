/*
 * Holds one message of a conversation thread, with its content as a BaseMarker and the
 * ContactIdentifier it goes to, plus the stored-row fields that setRow fills in one call. Several
 * getters are aliases: getId, getThreadId, getLocalId and getConversationId all return the thread
 * id, getMessage and getMessagePayload return the content, and getRecipient, getConversation and
 * getIdentifier return the recipient. Subclasses name their list item kind through getType.
 */
package unnamed;

import java.util.List;

/**
 * A message of a conversation thread: its content and the contact it goes to, plus the fields of
 * the stored row (external id, sender, recipient, type, state, direction and delivery codes) that
 * messages read from the server carry.
 */
public abstract class BaseMessage {

    private long threadId;
    private BaseMarker message;
    private ContactIdentifier recipient;
    /**
     * Defaults to the time the object is built; setRow replaces it with the stored timestamp.
     */
    private long timestamp = System.currentTimeMillis();
    private String externalId;
    private String senderId;
    private int senderType;
    private String senderName;
    private String recipientId;
    private int recipientType;
    private int messageType;
    private int messageStatus;
    private int direction;
    private int deliveryMethod;
    private String groupId;
    private String groupMsgStatus;
    private List<MediaObject> textMediaObjects;

    /**
     * Leaves every field at zero or null, apart from timestamp, until setRow or a subclass fills
     * them.
     */
    protected BaseMessage() {
    }

    /**
     * Only thread, content and recipient are set; the stored-row fields stay zero or null until
     * setRow runs.
     */
    protected BaseMessage(long threadId, BaseMarker message, ContactIdentifier recipient) {
        this.threadId = threadId;
        this.message = message;
        this.recipient = recipient;
    }

    /** Fills the stored-row fields of a message received from the server. */
    protected void setRow(String externalId, String senderId, int senderType, String senderName, String recipientId,
                          int recipientType, int messageType, int messageStatus, int direction, int deliveryMethod,
                          long timestamp, List<MediaObject> textMediaObjects, String groupId, String groupMsgStatus) {
        this.externalId = externalId;
        this.senderId = senderId;
        this.senderType = senderType;
        this.senderName = senderName;
        this.recipientId = recipientId;
        this.recipientType = recipientType;
        this.messageType = messageType;
        this.messageStatus = messageStatus;
        this.direction = direction;
        this.deliveryMethod = deliveryMethod;
        this.timestamp = timestamp;
        // Keeps the list that is passed in, not a copy, so later changes to it show through
        // getTextMediaObjects.
        this.textMediaObjects = textMediaObjects;
        this.groupId = groupId;
        this.groupMsgStatus = groupMsgStatus;
    }

    /**
     * Each subclass tells which ChatItem.ItemHolderType it is shown as.
     */
    public abstract CommunicationsRequest.ChatItem.ItemHolderType getType();

    /** The id of the conversation thread the message belongs to. */
    public long getId() {
        return threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getLocalId() {
        return threadId;
    }

    public long getConversationId() {
        return threadId;
    }

    public BaseMarker getMessage() {
        return message;
    }

    public BaseMarker getMessagePayload() {
        return message;
    }

    public ContactIdentifier getRecipient() {
        return recipient;
    }

    public ContactIdentifier getConversation() {
        return recipient;
    }

    public ContactIdentifier getIdentifier() {
        return recipient;
    }

    public boolean hasContent() {
        return message != null;
    }

    /**
     * Goes through getMessagePayload, so a subclass that overrides that getter changes this check,
     * while hasContent still reads the field.
     */
    public boolean hasPayload() {
        return getMessagePayload() != null;
    }

    /** A message must have content and a recipient before it is stored or sent. */
    public void validate() {
        // The failure text includes this message's toString, so a subclass's override decides what
        // it shows.
        Preconditions.require(hasContent() && recipient != null, "invalid message: " + this);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getSenderType() {
        return senderType;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public int getRecipientType() {
        return recipientType;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public int getDirection() {
        return direction;
    }

    public int getDeliveryMethod() {
        return deliveryMethod;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMsgStatus() {
        return groupMsgStatus;
    }

    public List<MediaObject> getTextMediaObjects() {
        return textMediaObjects;
    }

    /**
     * Replaces the list reference that setRow stored; null is accepted.
     */
    public void setTextMediaObjects(List<MediaObject> textMediaObjects) {
        this.textMediaObjects = textMediaObjects;
    }
}
