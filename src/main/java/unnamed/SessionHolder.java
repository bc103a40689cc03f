/*
 * Holds a session id and a name; setting the id also pushes it to the sync manager whenever one is
 * present.
 */
package unnamed;

public class SessionHolder {

    /**
     * Being volatile, a newly set id becomes visible to readers on other threads without locking.
     */
    private volatile String sessionId;
    private SyncManager store;
    private String name;

    private synchronized SyncManager getStore() {
        return store;
    }

    String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        SyncManager syncManager = getStore();
        if (syncManager != null) {
            syncManager.updateSessionId(sessionId);
        }
    }

}
