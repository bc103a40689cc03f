/*
 * Immutable holder that exposes a single int taken from its constructor arguments.
 */
package unnamed;

final class LimitSettings {

    public final int value;

    // only the third value is kept
    public LimitSettings(
        int personalization,
        int membership,
        int imageKey,
        int contactRecord,
        int connectionState,
        boolean memberCount
    ) {
        this.value = imageKey;
    }
}
