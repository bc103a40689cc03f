package unnamed;

import java.util.Set;

/**
 * Runs item syncs for one session; listeners get the added and removed items of each pass.
 */
public class SyncManager {

    public interface SyncListener {
        void onSyncCompleted(SyncData.SyncType type, Set<SyncData.SyncItem> allAdded, Set<SyncData.SyncItem> allRemoved,
                             SyncContext context);
    }

    private volatile String sessionId;

    /** Later syncs run under the new session id. */
    public void updateSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
