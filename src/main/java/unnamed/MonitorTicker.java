/*
 * Runs on the handler's thread, resetting the stall detector each tick and rescheduling itself
 * after tickInterval.
 */
package unnamed;

class MonitorTicker implements Runnable
{
    final MainThreadStallMonitor owner;

    MonitorTicker(MainThreadStallMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stallDetector.reset();
        owner.handler.postDelayed(this, MainThreadStallMonitor.tickInterval);
    }
}
