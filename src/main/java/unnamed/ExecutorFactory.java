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
    
    public ExecutorFactory( String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4 )
      {
        this.name = paramString;
        this.errorCode = paramInt1;
        this.category = paramInt2;
      }

    /**
     * Each call registers its own shutdown hook, so every executor created here gets one.
     */
    public static ExecutorService createSingleThreadExecutor( String paramString )
    {
        ExecutorService executor = Executors.newSingleThreadExecutor( createThreadFactory( paramString ));
        addShutdownHook2( paramString, executor );
        return executor;
    }

    /**
     * Hands the executor and a two-second timeout to ExecutorShutdownTask, run on a shutdown-hook
     * thread whose name includes the executor name.
     */
    private static void addShutdownHook2( String paramString, ExecutorService paramExecutorService )
    {
        long l = 2;
        TimeUnit paramTimeUnit = TimeUnit.SECONDS;
    
            Runtime.getRuntime().addShutdownHook( new Thread(
                new ExecutorShutdownTask( paramString, paramExecutorService,
                    l, paramTimeUnit), "Crashlytics Shutdown Hook for " + paramString));
    }

    /**
     * Maps 2xx and 4xx to 0, and 3xx, 5xx and anything below 200 to 1. For example, 404 gives 0,
     * 503 gives 1 and 100 gives 1.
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

    public static ScheduledExecutorService createScheduledExecutor( String paramString )
    {
        ScheduledExecutorService scheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor( createThreadFactory( paramString ));
        addShutdownHook2( paramString, scheduledExecutorService );

        return scheduledExecutorService;
    }

    /**
     * The thread counter starts at 1 and is shared by every thread this factory makes.
     */
    public static ThreadFactory createThreadFactory( String paramString )
    {
        return new NamedThreadFactory(

        paramString, new AtomicLong(  1) );
    }
}
