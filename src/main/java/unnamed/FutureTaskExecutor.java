package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class FutureTaskExecutor extends ThreadPoolExecutor {

    public FutureTaskExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    /**
     * Every Callable passed here must be an AbstractRequest, or the cast throws ClassCastException
     * before anything is queued; the task itself is returned as the Future.
     */
    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        PrioritizedFutureTask futureTask = new PrioritizedFutureTask(
                (AbstractRequest) callable);
        execute(futureTask);
        return (Future<T>) futureTask;
    }

}
