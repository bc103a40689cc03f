/*
 * Keeps one process-wide ConnectionManager, found by reflection the first time getInstance runs. A
 * class name and a static no-argument method name are rebuilt from a byte table, and that method's
 * result becomes the instance. The first getInstance still runs the lookup and replaces anything
 * setInstance stored before it, while setInstance only fills an empty slot. destroyInstance resets
 * the current instance and clears both the slot and the flag, so the next getInstance repeats the
 * lookup. Subclasses supply credentials, endpoints, the event session, authentication and request
 * headers, and the base keeps a state that reset moves from 2 back to 1.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

public abstract class ConnectionManager {
    
    /**
     * Read only by decodeString. Its five entries limit how many steps the decoder can take from a
     * given start index.
     */
    private static final byte[] scrambledBytes = new byte[]{(byte)196, (byte)59, (byte)16, (byte)9, (byte)8};
    private static ConnectionManager instance;
    /**
     * Set only after a lookup succeeds and cleared by destroyInstance. A lookup that throws leaves
     * it false, so the next call tries again.
     */
    private static boolean initialized = false;
    // 1 until authenticated, then 2
    protected int  state = 1;

    public static synchronized ConnectionManager getInstance() {
        if (!initialized) {
            try {
                final Class<?> clazz = Class.forName(decodeString(0, 5, 0));
                // If the class, the method or the call fails, the cause is wrapped in a
                // RuntimeException and nothing is stored.
                instance = (ConnectionManager)clazz.getMethod(decodeString(-3, -4, 4)).invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            initialized = true;
        }

        // Reached when the factory method returned null and setInstance has not filled the slot
        // since.
        if (instance == null) {
            throw new IllegalStateException("Default Connection Manager not set !");
        }

        return instance;
    }
    
    // rebuilds an obfuscated name from the byte table
    private static String decodeString(final int v, final int centera, final int centerb) {
        // Output length is 5 + v. The first byte is centera + 107, and each further byte adds
        // bytes[n] - 6, with n starting at centerb. For example, getInstance's second call (v =
        // -3, centerb = 4) gives two bytes, so it reads only bytes[4].
        final int length = 5;
        int position = length + v;
        final byte[] bytes = ConnectionManager.scrambledBytes;
        final int count = position;
        final byte[] chars = new byte[count];
        int i = 0;
        int n = centerb;
        int m = centera + 107;
        
        if (bytes == null) {
            m = count + n++ - 6;
        }
        while (true) {
            chars[i] = (byte) m;
            if (++i >= count) { // check if we've reached the end
                break;
            }
            m += bytes[n++];
            m -= 6;
        }

        // The hibyte constructor maps each byte b to the char (b & 0xff), with no charset
        // involved.
        return new String(chars, 0);
    }

    /**
     * A second call while an instance is held is ignored.
     */
    public static synchronized void setInstance(ConnectionManager net) {
        if (instance == null) {
            instance = net;
        }
    }

    public static synchronized void destroyInstance() {
        final AppLogger logger = AppLogger.getInstance();
        logger.log(Level.INFO, "ConnectionManager: destroying instance!");
        
        // The old instance is reset before being dropped, so its state returns from 2 to 1.
        if (instance != null) {
            instance.reset();
        }
        instance = null;
        initialized = false;
    }

    /**
     * Only state 2 changes, to 1. Any other value is left as it is.
     */
    public void reset() {
        switch (state) {
            case 2:
                setState(1);
                break;
            default:
                break;
        }
    }

    protected void setState(int newState) {
        state = newState;
    }
    
    public abstract String  getClientKey();
    public abstract String  getClientSecret();
    public abstract String  getClientName();
    /**
     * OAuthConnectionManager puts this value, plus "&", at the front of its HMAC signing key.
     */
    public abstract String  getEndpoint(int endpoint) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
    public abstract EventBus getSession();
    
    public abstract boolean authenticate2(final String accountId,
                                         final boolean secureRequest,
                                         final boolean isUnaddressableAccount) throws Exception;

    public abstract void addHeaders(final NetworkClient client,
                                    final int level, final int endpoint,
                                    final boolean secure,
                                    final boolean isUnaddressableAccount) throws Exception;

    /** The group id the server gave this session; null when the manager keeps none. */
    public String getGroupId() {
        return null;
    }
}
