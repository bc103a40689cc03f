package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each applet (named by its address), when it was last active and the state it last
 * reported. Sending a rich message to an applet marks it active.
 */
public class AppletManager {

    private final Map<String, Long> lastActive = new HashMap<String, Long>();
    private final Map<String, String> states = new HashMap<String, String>();

    /**
     * @param state the applet's new state, or null to leave it unknown
     */
    public synchronized void updateApplet(String name, String state) {
        lastActive.put(name, System.currentTimeMillis());
        states.put(name, state);
    }
}
