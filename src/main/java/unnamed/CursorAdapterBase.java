package unnamed;

import android.content.Context;
import android.widget.CursorAdapter;

import java.util.Map;

/**
 * Base of the conversation adapters: rows start without a cursor, and the adapter keeps the
 * group participants, the id of the last read outbound message and the list's scroll state.
 */
public abstract class CursorAdapterBase extends CursorAdapter {
    /** Address to display name of the group participants; null outside groups. */
    protected Map<String, String> groupMembers;
    protected long newMessageId = -1;
    protected int scrollState;

    public CursorAdapterBase(Context context) {
        super(context, null, 0);
    }

    public void setParticipants(Map<String, String> participants) {
        groupMembers = participants;
        notifyDataSetChanged();
    }

    public Map<String, String> getParticipants() {
        return groupMembers;
    }

    public Map<String, String> getContactMap() {
        return groupMembers;
    }

    public void setLastReadId(long messageId) {
        newMessageId = messageId;
        notifyDataSetChanged();
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }
}
