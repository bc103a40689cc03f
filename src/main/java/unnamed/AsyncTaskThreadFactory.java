/*
 * Creates threads named "AsyncTask #1", "AsyncTask #2" and so on; the atomic counter gives
 * concurrent calls distinct numbers.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/*package*/ final class AsyncTaskThreadFactory implements ThreadFactory
{
   private final AtomicInteger threadCount = new AtomicInteger(1);

   @Override
   public Thread newThread( Runnable r )
   {
       return new Thread( r, "AsyncTask #" + threadCount.getAndIncrement() );
   }
}
