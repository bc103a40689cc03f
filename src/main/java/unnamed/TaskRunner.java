package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Owner of the executor that ShutdownRunnable stops.
 */
class TaskRunner {
    final ExecutorService executor;

    TaskRunner(ExecutorService executor) {
        this.executor = executor;
    }
}
