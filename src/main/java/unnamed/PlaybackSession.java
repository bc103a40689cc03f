package unnamed;

/**
 * PlaybackSession
 * hold the parameters for playing a specific session
 */
public class PlaybackSession {
    private String songUrl;
    private PlaybackSource source;
    private PlaybackMode mode;
    private Song song;

    /**
     * sessions can be once (played only once)
     * or looping (played in a loop)
     */
    public enum PlaybackMode {
        ONCE, LOOPING
    }

    /**
     * source from which the playback was started
     */
    public enum PlaybackSource {
        CANVAS, CONVERSATION,MUSIC_MODULE
    }

    /**
     * create a new session for the specific song url
     *
     * @param url    url of song
     * @param source source play from
     */
    public PlaybackSession(String url, PlaybackSource source) {
        this.songUrl = url;
        this.source = source;
        // mode is always derived from source and is never set on its own.
        this.mode = modeForSource(source);
    }

    /**
     * Changing the source also resets the mode to match it.
     */
    public void setSource(PlaybackSource source) {
        this.source = source;
        mode = modeForSource(source);
    }

    /**
     * @return the mode for which we play
     */
    public PlaybackMode getMode() {
        return mode;
    }

    /**
     * @return the source from which we play
     */
    public PlaybackSource getSource() {
        return source;
    }

    /**
     * @return the url for the current session
     */
    public String getSongUrl() {
        return songUrl;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * @return the song set for this session, if any
     */
    public Song getSong() {
        return song;
    }

    @Override
    public String toString() {
        return "Session: (song: " + songUrl + "), (mode:" + mode + ", (source:" + source + ");";
    }

    /**
     * uses the source to create the mode for that source
     */
    private static PlaybackMode modeForSource(PlaybackSource src) {
        // CANVAS and CONVERSATION loop, and MUSIC_MODULE plays once. A null src throws
        // NullPointerException at the switch.
        switch (src) {
            case CANVAS:
            case CONVERSATION:
                return PlaybackMode.LOOPING;
            case MUSIC_MODULE:
                return PlaybackMode.ONCE;
        }
        // Reached only by a source value not listed above, which then plays once.
        return PlaybackMode.ONCE;
    }
}
