// Stand-in for the Crashlytics SDK's uncaught-exception handler (outside code; the app names it
// in package unnamed). A crash is written to the app's log file instead of a report file.
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Pattern;

final class CrashHandler {
    static final Map<String, String> REPORT_PARAMS = Collections.singletonMap("report_type", "crash");
    /** Report files still being written. */
    static final FilenameFilter delegateFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith("_temp");
        }
    };
    /** Report files. */
    static final Pattern pattern = Pattern.compile(".+\\.report");

    final AtomicBoolean handlingCrash = new AtomicBoolean(false);
    final File logFile;
    volatile boolean broadcastReceived;

    CrashHandler(File logFile) {
        this.logFile = logFile;
    }

    void handleUncaughtException(Date date, Thread thread, Throwable throwable) {
        handlingCrash.set(true);
        try {
            AppLogger.getLogger().log(Level.SEVERE, "Crash at " + date + " in " + thread, throwable);
            AppLogger.getLogger().writeToFile(logFile.getPath());
        } finally {
            handlingCrash.set(false);
        }
    }
}
