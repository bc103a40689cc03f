/*
 * Connects TextureVideoView playback events to a MangoVideoView's controls: it shows the player
 * once the video is prepared, starts playback on a play tap, and switches the mute, play and
 * loading indicators as the state changes.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.galvidex.mango.views.MangoVideoView;
import com.galvidex.mango.views.TextureVideoView;

public class MangoVideoTextureListener implements TextureVideoView.TextureListener {

    final MangoVideoView view;

    public MangoVideoTextureListener(MangoVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoPrepared() {

        /// Show the TextureVideoView
        MangoVideoView.getPlayer(view).setVisibility(View.VISIBLE);
        // The play button is made INVISIBLE, not GONE, so the layout keeps its space.
        MangoVideoView.getPlayButton(view).setVisibility(View.INVISIBLE);

        /// Show or hide the mute button
        MangoVideoView.updateMuteVisibility(view, MiscHelpers.MangoMessageCursorHelper.isSilentMode(view.getContext()));


        /// Hide the loading wheel (if necessary)
        if (!TextUtils.isEmpty(MangoVideoView.getVideoUrl(view)) && MangoVideoView.getLoadingProgress(view).getVisibility() == View.VISIBLE) {
            // The spinner is hidden only when a URL was set and it is showing at that moment.
            MangoVideoView.getLoadingProgress(view).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayClicked() {
        // The guard stops a repeated tap from calling start again while the video plays.
        if (!MangoVideoView.getPlayer(view).isPlaying()) {
            MangoVideoView.getPlayer(view).start();
        }
    }

    @Override
    public void onPlaybackChanged(boolean paused) {
        // The paused flag goes to the same parameter that onVideoPrepared fills from silent mode.
        MangoVideoView.updateMuteVisibility(view, paused);
    }

	@Override
	public void onVideoEnded() {
		/// Show the play icon and hide the mute icon
		MangoVideoView.getPlayButton(view).setVisibility(View.VISIBLE);
		MangoVideoView.getMuteButton(view).setVisibility(View.INVISIBLE);
	}
}
