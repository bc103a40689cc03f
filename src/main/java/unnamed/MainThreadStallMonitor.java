package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the main thread for stalls (ANRs). A ticker on the main thread resets the detector every
 * tickInterval; when the ticks stop, the detector thread samples the main thread's stack and each
 * stall listener added here is told of the stall. Started on first use.
 */
public class MainThreadStallMonitor implements StallListener {

    /** How often the main thread ticks, in ms. */
    static long tickInterval = 1000;
    /** How long the detector waits to confirm that a sampled stack did not move, in ms. */
    static long sampleDelay = 200;

    private static MainThreadStallMonitor instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    final StallDetectorThread stallDetector;
    private final List<StallListener> listeners = new CopyOnWriteArrayList<StallListener>();

    /** How long the main thread went without a tick. */
    public enum StallLevel {
        SMALL(2000), MEDIUM(3500), LARGE(5000);

        private final long waitTime;

        StallLevel(long waitTime) {
            this.waitTime = waitTime;
        }

        public long getWaitTime() {
            return waitTime;
        }
    }

    private MainThreadStallMonitor() {
        stallDetector = new StallDetectorThread(Looper.getMainLooper().getThread(), this);
        stallDetector.setDaemon(true);
        stallDetector.start();
        handler.post(new MonitorTicker(this));
    }

    public static synchronized MainThreadStallMonitor getInstance() {
        if (instance == null) {
            instance = new MainThreadStallMonitor();
        }
        return instance;
    }

    public void addStallListener(StallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onStall(StallLevel level, StackTraceElement[] stack, long timeInStallMs) {
        for (StallListener listener : listeners) {
            listener.onStall(level, stack, timeInStallMs);
        }
    }
}
