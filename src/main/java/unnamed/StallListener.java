/*
 * Receives each reported stall with its level, the sampled stack and the estimated duration.
 */
package unnamed;

public interface StallListener
{
    void onStall(MainThreadStallMonitor.StallLevel level, StackTraceElement[] stack, long timeInStallMs);
}
