package unnamed;

/**
 * A message the server hands to the app outside a conversation (the app's history of pinger
 * messages); InboxManager.insertResponse stores it in the pinger conversation.
 */
public abstract class MessageBase implements ConsumedResponseBase {

    private String payload;
    private String subscript;

    /** The rich payload as JSON text. */
    public String getPayload() {
        return payload;
    }

    /** The text shown under the message. */
    public String getSubscript() {
        return subscript;
    }
}
