package unnamed;

public interface PlayerView {
	public enum PlaybackState { PLAYING, PAUSED, STOPPED }

	void setProgress(int position, int duration);
	void setState(PlaybackState state);

	MediaObject getPlaybackController();
	/**
	 * This is a boxed Long, so callers must handle null before unboxing.
	 */
	Long getMessageId();
}
