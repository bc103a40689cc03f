/*
 * Creates single-thread executors whose threads come from a named factory and which get a JVM
 * shutdown hook. It also maps HTTP status codes to 0 or 1. Instances only carry a name, an error
 * code and a category.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class ExecutorFactory
{
    public final String name;
    
    public final int errorCode;
    
    public final int category;
    
    public ExecutorFactory( String name, int errorCode, int category, int paramInt3, int paramInt4 )
      {
        this.name = name;
        this.errorCode = errorCode;
        this.category = category;
      }

    public static ExecutorService createSingleThreadExecutor( String name )
    {
        ExecutorService executor = Executors.newSingleThreadExecutor( createThreadFactory( name ));
        addShutdownHook( name, executor );
        return executor;
    }

    /**
     * Each call registers a new hook thread that runs ExecutorShutdownTask for this executor with
     * a 2-second timeout when the JVM exits.
     */
    private static void addShutdownHook( String name, ExecutorService executor )
    {
        long timeout = 2;
        TimeUnit unit = TimeUnit.SECONDS;
    
            Runtime.getRuntime().addShutdownHook( new Thread(
                new ExecutorShutdownTask( name, executor,
                    timeout, unit), "Crashlytics Shutdown Hook for " + name));
    }

    /**
     * Returns 0 for 200-299 and 400-499, and 1 for everything else: 302 and 503 give 1, 404 gives
     * 0, and 100 or a negative code falls through to 1.
     */
    public static int classifyHttpStatus( int httpStatus )
    {
        if (httpStatus >= 200 && httpStatus <= 299) {
            return 0;
        }
        if( httpStatus >= 300 && httpStatus <= 399 ) {
            return 1;
        }
        if ( httpStatus >= 400 && httpStatus <= 499 ) {
            return 0;
        }
        if ( httpStatus >= 500 ) {
            return 1;
        }
        return 1;
    }

    public static ScheduledExecutorService createScheduledExecutor( String name )
    {
        ScheduledExecutorService scheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor( createThreadFactory( name ));
        addShutdownHook( name, scheduledExecutorService );

        return scheduledExecutorService;
    }

    public static ThreadFactory createThreadFactory( String name )
    {
        // Each factory gets its own counter, starting at 1.
        return new NamedThreadFactory(

        name, new AtomicLong(  1) );
    }
}
