package unnamed;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Queues unread ids on the main looper and flushes them 1 s after the last addition. The database
 * write happens on a new thread.
 */
public class MarkAsReadHelper implements Handler.Callback {

    private List<Long> pendingIds;
    private List<Long> unreadIds;
    private Handler handler;
    long threadId;


    public MarkAsReadHelper(long threadId) {
        pendingIds = new ArrayList<>();
        unreadIds = new ArrayList<>();
        this.threadId = threadId;
        // Messages are handled on the main looper, whichever thread builds the helper.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Replaces the unread set with the ids of rows whose column 4 is 105 and whose column 29 is
     * empty. This leaves the cursor past its last row.
     */
    public void collectUnreadIds(Cursor cursor) {
        unreadIds = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                int action = cursor.getInt(4);
                String data = cursor.getString(29);
                if (action == 105 && TextUtils.isEmpty(data)) {
                    unreadIds.add(cursor.getLong(0));
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * @param cursor the cursor which is at the row to be scanned and marked to be mark as read
     */
    public void markAsRead(Cursor cursor) {
        // Takes the id from column 0 of the cursor's current row.
        Long unreadId = cursor.getLong(0);
        markMessageAsRead(unreadId);
    }

    /**
     * sends message to pending IDs list to mark as read
     *
     * @param unreadId the message id which we want to mark as read
     * @return if id was actually added to the list or not
     */
    private boolean markMessageAsRead(Long unreadId) {
        boolean notLimitedByInterval = false;
        // Ids not in the unread set, or already pending, are ignored. Flushed ids stay in
        // unreadIds, so marking one again after a flush queues it again.
        if (unreadIds.contains(unreadId) && !pendingIds.contains(unreadId)) {
            // lets add it to the list, the thread will pick this up
            pendingIds.add(unreadId);
            notLimitedByInterval = true;
        }

        if (notLimitedByInterval) {
            // Each new id restarts the 1 s timer. Ids added at 0, 0.5 and 0.9 s are flushed
            // together at 1.9 s.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
        AppLogger.getLogger().log(Level.INFO, "MarkAsReadHelper: markMessageAsRead for id: " + unreadId + ", wasAddedToList: " + notLimitedByInterval);
        return notLimitedByInterval;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Copy, then clear, so ids added while the thread writes go into a fresh batch.
        if (pendingIds.size() > 0) {
            // grab a copy of the current list of pending ids to be marked as read
            List<Long> tempList = new ArrayList<>();
            tempList.addAll(pendingIds);
            pendingIds.clear();
            // now spin off a new thread to persist to db on background thread
            new Thread(new MarkAsReadTask(this, tempList)).start();
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
