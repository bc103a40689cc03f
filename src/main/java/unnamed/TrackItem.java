package unnamed;

/**
 * A JukeVox audio effect: its name (the effect icon url), its length in seconds and its
 * source (the audio file's mime type), as AudioEffectSerializer stores them.
 */
public class TrackItem extends MediaTypeSource {
    private final String name;
    private final Long duration;
    private final String source;

    public TrackItem(String name, Long duration, String source) {
        this.name = name;
        this.duration = duration;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    /**
     * A missing duration gives 0.
     */
    public long getDuration() {
        return duration != null ? duration : 0L;
    }

    /**
     * The same length, for the player: the progress bar works in milliseconds of it.
     */
    public long getLength() {
        return getDuration();
    }

    @Override
    public ContentType getMediaType() {
        return ContentType.JUKE_VOX;
    }
}
