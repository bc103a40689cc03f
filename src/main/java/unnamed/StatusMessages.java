/*
 * Maps local status codes to short descriptions. The map is built once when the class loads, and
 * getMessages hands out that same HashMap. Any change a caller makes is therefore seen by every
 * other caller. Looking up a code that is not in the map returns null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of the local status codes.
 */
public class StatusMessages {

    private static final Map<Integer, String> messages = buildMessages();

    private static Map<Integer, String> buildMessages() {
        Map<Integer, String> m = new HashMap<Integer, String>();
        m.put(11801, "Keyboard size was measured");
        m.put(11701, "Mango contacts updated");
        m.put(11803, "Content creation mode is changed!");
        m.put(11603, "Get Contacts By Username");
        m.put(11601, "Check Username");
        m.put(11602, "Get User Info");
        m.put(11604, "RSM Reporting");
        m.put(11906, "AdServer Connect");
        m.put(11907, "AdServer call registration verification");
        m.put(11908, "AdServer call registration verification confirmed");
        return m;
    }

    public static final Map<Integer, String> getMessages() {
        return messages;
    }

}
