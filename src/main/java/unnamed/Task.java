package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background work whose callable marks it invoked, runs doInBackground and posts the result.
 */
abstract class Task<Params, Result> {
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    protected abstract Result doInBackground(Params... params);

    abstract Result postResult(Result result);

    abstract static class TaskCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }
}
