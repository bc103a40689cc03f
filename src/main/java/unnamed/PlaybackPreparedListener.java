/*
 * Once the media player is prepared, updates the controller's playback mode, marks its item
 * PLAYING, starts the controller's player, stores that player's duration and refreshes state, in
 * that order, all through static methods on WTPlaybackController.
 */
package unnamed;

import android.media.MediaPlayer;

import com.galvidex.coreui.components.WTPlaybackController;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    final WTPlaybackController controller;

    public PlaybackPreparedListener(WTPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        WTPlaybackController.updatePlaybackModeFor(controller);
        WTPlaybackController.setItemStateFor(controller, PlayerView.PlaybackState.PLAYING);
        WTPlaybackController.getMediaPlayerOf(controller).start();
        WTPlaybackController.setDurationFor(controller, WTPlaybackController.getMediaPlayerOf(controller).getDuration());
        WTPlaybackController.refreshState(controller);
    }
}
