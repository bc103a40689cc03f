/*
 * Watches another thread for stalls by checking how long ago the heartbeat last called reset. Once
 * the gap passes a level's threshold, it snapshots the watched thread's stack, waits sampleDelay
 * and snapshots again; a matching stack that no filter excludes becomes a sample. A LARGE sample
 * is reported in the same pass, once per stall, while a smaller one waits in lastSample until
 * reset promotes it for reporting. start sets the running flag, and halt stops the loop.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import unnamed.MainThreadStallMonitor.StallLevel;

public class StallDetectorThread extends Thread
{
    private long lastTickTime;
    private StallSample lastSample;
    private StallSample pendingSample;
    private StallListener listener;
    private Thread monitored;
    private boolean running;
    private List<StallFilter> filters;

    public StallDetectorThread(Thread monitored, StallListener listener) {
        this.listener = listener;
        this.monitored = monitored;
        this.lastTickTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        super.run();

        while (running) {
            final long time = System.currentTimeMillis();
            final long diff = time - lastTickTime;

            long sleepTime = 0;
            // Thresholds are checked largest first, so the biggest level whose wait time, less
            // sampleDelay, has passed is the one sampled.
            if (diff > StallLevel.LARGE.getWaitTime() - MainThreadStallMonitor.sampleDelay)
            {
                sleepTime = sampleAndWait(StallLevel.LARGE, time);
            }
            else if (diff > StallLevel.MEDIUM.getWaitTime() - MainThreadStallMonitor.sampleDelay)
            {
                sleepTime = sampleAndWait(StallLevel.MEDIUM, time);
            }
            else if (diff > StallLevel.SMALL.getWaitTime() - MainThreadStallMonitor.sampleDelay)
            {
                sleepTime = sampleAndWait(StallLevel.SMALL, time);
            }
            // Runs on every pass, so a sample promoted by reset is reported on the next pass even
            // when no threshold is crossed.
            reportSample();

            // Wait half a tick, minus the time already spent sampling
            long interval = MainThreadStallMonitor.tickInterval / 2;
            // For example, a half tick of 500 ms less 200 ms of sampling leaves 300 ms; 600 ms of
            // sampling leaves 0, and the loop repeats at once.
            if (sleepTime > 0) {
                if (interval - sleepTime > 0) {
                    interval -= sleepTime;
                }
                else {
                    interval = 0;
                }
            }

            if (interval > 0)
            {
                try {
                    // halt interrupts this sleep; the exception is swallowed and the loop ends at
                    // the running check.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void reportSample() {
        if (listener != null && pendingSample != null)
        {
            // The wait time is added back because the sample was taken only after roughly that
            // much of the stall had already passed.
            long delay = System.currentTimeMillis() - pendingSample.getTimestamp();
            delay += pendingSample.getLevel().getWaitTime();
            listener.onStall(pendingSample.getLevel(), pendingSample.getStack(), delay);
        }
        pendingSample = null;
    }

    /**
     * Compares by joining each frame's text, so two stacks match only if every frame is equal and
     * in the same order.
     */
    private boolean sameStack(StackTraceElement[] a, StackTraceElement[] b) {
        String txtA = "";
        String txtB = "";
        for (StackTraceElement element : a)
            txtA += element.toString();
        for (StackTraceElement element : b)
            txtB += element.toString();
        return txtA.equals(txtB);
    }

    private long sampleAndWait(StallLevel level, long time) {
        long sleepTime = 0;
        StallSample sample = new StallSample(level, monitored.getStackTrace(), time);

        if (level == StallLevel.LARGE) {
            // Try for a large stall, but only report the first one.
            if (lastSample == null || lastSample.getLevel() != StallLevel.LARGE)
            {
                try {
                    Thread.sleep(MainThreadStallMonitor.sampleDelay);
                    sleepTime = MainThreadStallMonitor.sampleDelay;
                } catch (InterruptedException e) {
                }

                // Verify that the stack is the same
                if (sameStack(monitored.getStackTrace(), sample.getStack()) && passesFilters(sample))
                {
                    setPendingSample(sample);
                    lastSample = sample;
                }
            }
        }
        else {
            // Smaller levels only replace lastSample, so the newest one is kept, and it is
            // reported after the next reset.
            try {
                Thread.sleep(MainThreadStallMonitor.sampleDelay);
                sleepTime = MainThreadStallMonitor.sampleDelay;
            } catch (InterruptedException e) {
            }

            // Verify that the stack is the same
            if (sameStack(monitored.getStackTrace(), sample.getStack()) && passesFilters(sample))
                lastSample = sample;
        }

        return sleepTime;
    }

    private boolean passesFilters(StallSample nextSample) {
        if (filters != null && filters.size() > 0) {
            Iterator<StallFilter> iterator = filters.iterator();
            while (iterator.hasNext()) {
                StallFilter filter =  iterator.next();
                // A filter that accepts a sample excludes it from reporting.
                if (filter.accepts(nextSample)) {
                    return false;
                }
            }
        }

        return true;
    }

    public void setFilters(List<StallFilter> filters) {
        this.filters = filters;
    }

    private void setPendingSample(StallSample sample) {
        pendingSample = sample;
    }

    /**
     * Called from the heartbeat thread; it promotes a pending smaller stall and starts the next
     * gap from now.
     */
    public void reset() {
        lastTickTime = System.currentTimeMillis();
        promoteLastSample();
        lastSample = null;
    }

    private void promoteLastSample() {
        // LARGE samples are skipped here because they were already reported when taken.
        if (lastSample != null && lastSample.getLevel() != StallLevel.LARGE) {
            setPendingSample(lastSample);
        }
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts, so the loop sees it on its first check.
        running = true;
        super.start();
    }

    public synchronized void halt() {
        running = false;
        interrupt();
    }
}
