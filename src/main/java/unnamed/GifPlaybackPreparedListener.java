/*
 * When the MediaPlayer reports it is prepared, starts the audio player fetched from the activity
 * rather than the player passed to onPrepared.
 */
package unnamed;

import android.media.MediaPlayer;

import com.galvidex.coreui.activities.GifChatFullScreenPlayingMode;

public class GifPlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

	final GifChatFullScreenPlayingMode activity;

	public GifPlaybackPreparedListener(GifChatFullScreenPlayingMode activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		GifChatFullScreenPlayingMode.getAudioPlayer(activity).start();
	}
}
