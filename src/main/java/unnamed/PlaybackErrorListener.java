package unnamed;

import android.media.MediaPlayer;

import com.galvidex.coreui.activities.GifChatFullScreenPlayingMode;

/**
 * Ends the full screen playback when the clip cannot be played.
 */
public class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    final GifChatFullScreenPlayingMode activity;

    public PlaybackErrorListener(GifChatFullScreenPlayingMode activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AppLogger.getLogger().warning("GifChatFullScreenPlayingMode: playback error " + what + "/" + extra);
        activity.finishPlayback();
        // Handled: no completion callback follows.
        return true;
    }
}
