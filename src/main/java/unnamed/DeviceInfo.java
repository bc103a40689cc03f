package unnamed;

import android.os.Build;

/**
 * What the server is told about the device.
 */
public class DeviceInfo {

    /** The device's platform: the OS, its release and the device model. */
    public static final class Platform {
        private static Platform instance;

        private final String description = "android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";

        public static synchronized Platform getInstance() {
            if (instance == null) {
                instance = new Platform();
            }
            return instance;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
