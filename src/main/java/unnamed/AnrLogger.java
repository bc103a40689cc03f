/*
 * Turns a main-thread stall into one severe log entry: a header from buildAnrMessage followed by
 * the stack, one frame per line. Subclasses override logMessage to add destinations and reuse
 * buildAnrMessage for their own text.
 */
package unnamed;

import com.galvidex.coreui.app.PingerApplication;

import java.util.logging.Level;

public class AnrLogger implements StallListener {

    @Override
    public void onStall(MainThreadStallMonitor.StallLevel stallLevel, StackTraceElement[] stackTrace, long approxMillis) {
        String stackTraceAsOneString = "";
        for (StackTraceElement stackTraceElement : stackTrace) {
            stackTraceAsOneString += stackTraceElement.toString() + "\n";
        }

        logMessage(buildAnrMessage(stallLevel, approxMillis) + "\n" + stackTraceAsOneString);
    }

    protected void logMessage(String anr) {
        AppLogger.getLogger().log(Level.SEVERE, anr);
    }

    protected String buildAnrMessage(MainThreadStallMonitor.StallLevel level, long approxMillis) {
        // Gives e.g. "v.<version> b.<tag>  ANRException type = <level>, more than <wait> ms,
        // Approx: 1234ms".
        return "v." + PingerApplication.getInstance().getVersionName() + " b."
                + PingerApplication.getInstance().getBuildConfig().getTag() + "  ANRException type = "
                + level.toString() + ", more than " + level.getWaitTime()
                + " ms,  Approx: " + approxMillis + "ms";
    }
}
