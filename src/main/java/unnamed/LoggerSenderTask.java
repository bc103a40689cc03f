/*
 * Holds a title and message captured at construction. When run, it passes them to
 * UIHelper.LogReporter.sendLogs, so the send can be handed to a thread or handler as a Runnable.
 */
package unnamed;

import com.galvidex.coreui.activities.support.LoggerSenderScreen;
import com.galvidex.coreui.util.UIHelper;

public class LoggerSenderTask implements Runnable {

    final LoggerSenderScreen screen;
    final String title;
    final String message;

    public LoggerSenderTask(LoggerSenderScreen screen, String title, String message) {
        this.screen = screen;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        UIHelper.LogReporter.sendLogs(title, message);
    }
    
}
