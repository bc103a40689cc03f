package unnamed;

/**
 * The monitored thread's stack, taken at a point in time, and the stall level it was taken for.
 */
public class StallSample {
    private final MainThreadStallMonitor.StallLevel level;
    private final StackTraceElement[] stack;
    private final long timestamp;

    public StallSample(MainThreadStallMonitor.StallLevel level, StackTraceElement[] stack, long timestamp) {
        this.level = level;
        this.stack = stack;
        this.timestamp = timestamp;
    }

    public MainThreadStallMonitor.StallLevel getLevel() {
        return level;
    }

    public StackTraceElement[] getStack() {
        return stack;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
