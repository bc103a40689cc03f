package unnamed;

import java.util.ArrayList;

/**
 * The items a provider offers.
 */
public class ItemList extends ArrayList<BaseItem> {

    /**
     * The message item at index, or null when there is none or it is not a message.
     */
    public MessageBase getMessageAt(int index) {
        final Object item = index >= 0 && index < size() ? get(index) : null;
        return item instanceof MessageBase ? (MessageBase) item : null;
    }
}
