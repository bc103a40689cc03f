/*
 * Names each new thread with a running counter starting at 1, so threads come out as
 * "ModernAsyncTask #1", "#2" and so on; AtomicInteger keeps numbers unique under concurrent calls.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);
    
    public Thread newThread(Runnable r) {
        return new Thread(r, "ModernAsyncTask #" + count.getAndIncrement());
    }
}
