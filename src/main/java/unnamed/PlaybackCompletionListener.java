package unnamed;

import android.media.MediaPlayer;

import com.galvidex.coreui.activities.GifChatFullScreenPlayingMode;

/**
 * Replays the clip each time it ends. With a display limit the playback finishes once the clip has
 * played the allowed number of times; without one it repeats until the user leaves.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final GifChatFullScreenPlayingMode activity;

    public PlaybackCompletionListener(GifChatFullScreenPlayingMode activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        GifChatFullScreenPlayingMode.incrementElapsedTicks(activity);
        int limit = GifChatFullScreenPlayingMode.getTickCountLimit(activity);
        if (limit > 0 && GifChatFullScreenPlayingMode.getElapsedTicks(activity) >= limit) {
            activity.finishPlayback();
        } else {
            mediaPlayer.start();
        }
    }
}
