package unnamed;

/**
 * Utility methods for determining if the current world has specific Android SDK abilities.
 */
public final class AndroidVersion {

    /**
     * Returns true if and only if the device we're running on supports SDK API version
     * {@code android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH} (14) or later.
     */
    public static boolean isAtLeastIceCreamSandwich() {
        return isSdkAtLeast(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /**
     * Returns true if and only if the device we're running on supports SDK API version
     * {@code android.os.Build.VERSION_CODES.HONEYCOMB} (11) or later.
     */
    public static boolean isAtLeastHoneycomb() {
        return isSdkAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Returns true if and only if the device we're running on supports SDK API version
     * {@code android.os.Build.VERSION_CODES.HONEYCOMB_MR1} (12) or later.
     */
    public static boolean isAtLeastHoneycombMr1() {
        return isSdkAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    /**
     * Inclusive check. SDK_INT 13 passes for 13 and 11 but fails for 14.
     */
    private static boolean isSdkAtLeast(int version) {
        return android.os.Build.VERSION.SDK_INT >= version;
    }
}
