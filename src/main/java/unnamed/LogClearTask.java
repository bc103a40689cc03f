/*
 * Opening each path with a non-appending FileWriter truncates it to zero length, and closing it at
 * once leaves it empty. When the task finishes, the count of cleared files is logged with the
 * requesting screen's class name.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Empties the log files at the given paths off the main thread, for the screen that asked.
 */
public class LogClearTask extends AsyncTask<String, Void, Integer> {
    /**
     * Only the class name is kept, not the Context itself.
     */
    private final String requester;

    public LogClearTask(Context screen) {
        requester = screen.getClass().getSimpleName();
    }

    @Override
    protected Integer doInBackground(String... paths) {
        int cleared = 0;
        for (String path : paths) {
            try {
                new FileWriter(path, false).close();
                cleared++;
            } catch (IOException e) {
                // A failed path is logged and skipped, so the remaining paths are still cleared
                // and the count leaves it out.
                AppLogger.getLogger().log(Level.WARNING, "LogClearTask: could not clear " + path, e);
            }
        }
        return cleared;
    }

    @Override
    protected void onPostExecute(Integer cleared) {
        AppLogger.getLogger().info("LogClearTask: " + requester + " cleared " + cleared + " log file(s)");
    }
}
