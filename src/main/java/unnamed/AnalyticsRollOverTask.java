/*
 * Runnable that logs a time-based roll-over and calls reset on the action listener only when the
 * cache directory is not empty; any Exception thrown on the way is caught and logged at SEVERE
 * instead of leaving run.
 */
package unnamed;

final class AnalyticsRollOverTask implements Runnable {

    private final CacheDirectory cacheDirectory;
    private final ActionListener actionListener;

    public AnalyticsRollOverTask(CacheDirectory cacheDirectory, ActionListener actionListener) {
        this.cacheDirectory = cacheDirectory;
        this.actionListener = actionListener;
    }

    @Override
    public final void run() {
        try {
            AppLogger.getLogger().info("Performing time based analytics file roll over.");
            if (!cacheDirectory.isEmpty()) {
                actionListener.reset();
            }
        } catch (Exception e) {
            AppLogger.getLogger().log(java.util.logging.Level.SEVERE, "Crashlytics failed to roll over session analytics file", e);
        }
    }
}
