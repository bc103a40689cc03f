/*
 * Stops an executor in two stages when run as a Job. First an orderly shutdown lets queued tasks
 * finish. Then shutdownNow cancels what remains if they outlast the timeout or the wait is
 * interrupted.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Shutdown-hook work: stops the executor, waits up to the timeout, then forces it down.
 */
final class ExecutorShutdownTask extends Job {
    final String name;
    final ExecutorService executor;
    final long timeout;
    final TimeUnit unit;

    ExecutorShutdownTask(String name, ExecutorService executor, long timeout, TimeUnit unit) {
        this.name = name;
        this.executor = executor;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void execute() {
        try {
            executor.shutdown();
            // awaitTermination returns false when the timeout passes before every task has ended;
            // a zero timeout checks once without waiting.
            if (!executor.awaitTermination(timeout, unit)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            AppLogger.getLogger().log(Level.WARNING, "Interrupted while shutting down " + name, e);
            executor.shutdownNow();
        }
    }
}
