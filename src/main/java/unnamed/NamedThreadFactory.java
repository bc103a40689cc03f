package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes threads named after the factory and numbered from the shared counter.
 */
final class NamedThreadFactory implements ThreadFactory {
    final String name;
    final AtomicLong count;

    NamedThreadFactory(String name, AtomicLong count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(new RunnableTask(this, r), name + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
