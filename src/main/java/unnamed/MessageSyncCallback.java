package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Receives the stages of a message sync; loaded messages may arrive together with an error string.
 */
interface MessageSyncCallback {
    void onSyncStarted();

    /**
     * Called when messages are loaded.
     *
     * @param participants            participants of the loaded messages.
     * @param lastPingerSyncTimestamp latest pinger sync timestamp.
     * @param error                   error message (if error occurred).
     * @param messages                the loaded messages.
     */
    void onMessagesLoaded(Map<String, String> participants, long lastPingerSyncTimestamp, String error, List<SyncMessage> messages);

    /**
     * Callback method invoked when sync fails.
     */
    void onSyncFailed();

    void onSyncFinished();
}
