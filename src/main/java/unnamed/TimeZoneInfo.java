package unnamed;

/**
 * The device's UTC offsets in minutes in mid-January and mid-July.
 */
public class TimeZoneInfo {
    private final int janOffset;
    private final int julyOffset;

    public TimeZoneInfo(int janOffset, int julyOffset) {
        this.janOffset = janOffset;
        this.julyOffset = julyOffset;
    }

    /**
     * The standard (non daylight saving) offset in minutes: the smaller of the two, whichever
     * hemisphere the device is in.
     */
    public Integer getZone() {
        return Math.min(janOffset, julyOffset);
    }
}
