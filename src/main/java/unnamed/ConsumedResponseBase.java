package unnamed;

/**
 * An item from the server that InboxManager.insertResponse can store in the inbox.
 */
public interface ConsumedResponseBase {
}
