package unnamed;

/**
 * Contract for a view that shows media playback progress and state.
 */
public interface PlayerView {
	public enum PlaybackState { PLAYING, PAUSED, STOPPED }

	void setProgress(int position, int duration);
	void setState(PlaybackState state);

	MediaObject getMedia();
	Long getMessageId();
}
