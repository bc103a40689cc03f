/*
 * Extends the file-backed stall logger so each main-thread stall is also reported as an exception
 * through ConsentState.logException, after the inherited logging has run. The inner exception is
 * non-static so it can build its message with the outer buildAnrMessage.
 */
package unnamed;

import java.util.logging.Level;

public class AnrCrashlyticsLogger extends AnrFileLogger {
    class AnrException extends Exception {

        String message;

        public AnrException(MainThreadStallMonitor.StallLevel level, long approxMillis) {
            super();
            message = buildAnrMessage(level, approxMillis);
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    @Override
    public void onStall(MainThreadStallMonitor.StallLevel ANRLevel, StackTraceElement[] stackTrace, long approxMillis) {
        super.onStall(ANRLevel, stackTrace, approxMillis);

        AnrException crashlyticsException = new AnrException(ANRLevel, approxMillis);
        // Uses the stalled thread's frames, not this method's, so the report points at the code
        // that blocked.
        crashlyticsException.setStackTrace(stackTrace);
        ConsentState.logException(crashlyticsException);

        AppLogger.getLogger().log(Level.INFO, "AnrCrashlyticsLogger: logged to crashlytics");
    }
}
