/*
 * Creates one process-wide Timer on the first getTimer call and returns it on every later call.
 */
package unnamed;

import java.util.Timer;

public class SharedTimer {

    private static Timer timer;

    public static Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }
}
