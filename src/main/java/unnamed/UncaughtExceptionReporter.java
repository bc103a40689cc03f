/*
 * Logs the thread and the throwable, then passes the throwable to the crash reporter while
 * ignoring any exception it throws. Finally it ends the process with exit status 0.
 */
package unnamed;

import java.util.logging.Level;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler
{
    
    @Override
    public void uncaughtException( Thread thread, Throwable throwable )
    {
        AppLogger.getLogger().severe( "Uncaught Exception:" );
        AppLogger.getLogger().severe("Thread: " + thread);
        AppLogger.getLogger().log( Level.SEVERE, throwable, true );
        try
        {
            CrashReporter.getInstance().report( throwable );
        } catch( Exception e ) {
        }
        
        System.exit( 0 );
    }

}
