/*
 * Process-wide singleton holding an unread count guarded by lock. reset zeroes the count and then
 * posts event 4009, and getUnreadCount reads the count under the same lock. requestUpdate starts
 * CountLoaderTask on a new thread only while the thread field is null. When a request for event
 * 4006 completes, a WorkerRunnable is posted to the main thread handler with a 1000 delay.
 */
package unnamed;

import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

public final class BackgroundWorker implements RequestCallback {

    /**
     * Monitor shared by reset and getUnreadCount, so the count is never read halfway through a
     * reset.
     */
    Object lock = new Object();
    int unreadCount;
    Thread thread;
    private static BackgroundWorker instance;
    private Runnable countTask = new CountLoaderTask(this);

    private BackgroundWorker() {
        EventBus.getInstance().register(4006, this);
    }

    public static synchronized BackgroundWorker getInstance() {
        if (instance == null) {
            instance = new BackgroundWorker();
        }
        return instance;
    }

    public void reset() {
        synchronized (lock) {
            unreadCount = 0;
        }
        EventBus.getInstance().post(4009);
    }

    public void requestUpdate() {
        // A non-null thread counts as an update still pending, so every later call only logs and
        // starts nothing.
        if (thread == null) {
            thread = new Thread(countTask);
            thread.start();

            AppLogger.getLogger().log(Level.INFO, "UnreadCountManager: Requesting an update");
        } else {
            AppLogger.getLogger().log(Level.INFO, "UnreadCountManager: update pending, skip this one!");
        }
    }

    public int getUnreadCount() {
        synchronized (lock) {
            return unreadCount;
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest result, Message msg) {
        switch (msg.what) {
            case 4006: {
                CoreApplication.getCoreInstance().getMainThreadHandler().postDelayed(new WorkerRunnable(this), 1000);
            }
        }
    }
}
