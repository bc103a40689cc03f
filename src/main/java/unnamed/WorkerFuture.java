/*
 * Wraps a BackgroundTask worker as a FutureTask that compares by its worker's order. When the
 * worker finishes, done() routes the outcome to BackgroundTask.handler.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;

/**
 * The queued future of a BackgroundTask: ordered like its worker, and when done it hands the
 * result (code 1) or the cancellation (code 3) to BackgroundTask.handler.
 */
final class WorkerFuture<Params, Result> extends FutureTask<Result> implements Comparable<Object> {
    final BackgroundTask<Params, ?, Result> task;
    final BackgroundTask.TaskWorker<Params, Result> worker;

    WorkerFuture(BackgroundTask<Params, ?, Result> task, BackgroundTask.TaskWorker<Params, Result> worker) {
        super(worker);
        this.task = task;
        this.worker = worker;
    }

    @Override
    protected void done() {
        try {
            // get() doesn't wait here, because done() runs only once the future has completed.
            Result result = get();
            BackgroundTask.handler.obtainMessage(1, new BackgroundTask.TaskPayload<Result>(task, result)).sendToTarget();
        } catch (CancellationException e) {
            // A cancelled task sends code 3 with a payload that holds no result.
            BackgroundTask.handler.obtainMessage(3, new BackgroundTask.TaskPayload<Result>(task)).sendToTarget();
        } catch (InterruptedException e) {
            // An interruption is only logged, so no message reaches the handler.
            AppLogger.getLogger().log(Level.WARNING, "BackgroundTask interrupted", e);
        } catch (ExecutionException e) {
            // An exception from doInBackground is rethrown unchecked, with its cause, on the
            // thread that ran the future.
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
    }

    @Override
    public int compareTo(Object another) {
        // Assumes the other object is also a WorkerFuture; any other type throws
        // ClassCastException.
        return worker.compareTo(((WorkerFuture<?, ?>) another).worker);
    }
}
