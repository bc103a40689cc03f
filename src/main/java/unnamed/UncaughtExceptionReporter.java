package unnamed;

import java.util.logging.Level;

/**
 * Logs the thread and throwable, tries to report it, then exits.
 */
public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler
{
    
    @Override
    public void uncaughtException( Thread paramThread, Throwable paramThrowable )
    {
        AppLogger.getLogger().severe( "Uncaught Exception:" );
        AppLogger.getLogger().severe("Thread: " + paramThread);
        AppLogger.getLogger().log( Level.SEVERE, paramThrowable, true );
        // A failure while reporting is ignored, so System.exit(0) is still reached.
        try
        {
            CrashReporter.getInstance().report( paramThrowable );
        } catch( Exception e ) {
        }
        
        System.exit( 0 );
    }

}
