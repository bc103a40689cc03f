package unnamed;

/**
 * Keeps the detector's tick fresh while the handler's thread runs.
 */
class MonitorTicker implements Runnable
{
    final CrashReporter2 owner;

    MonitorTicker(CrashReporter2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stallDetector.reset();
        // Reposts itself, so ticks continue until the handler drops this callback.
        owner.handler.postDelayed(this, CrashReporter2.tickInterval);
    }
}
