package unnamed;

import android.media.MediaPlayer;

import com.galvidex.coreui.activities.GifChatFullScreenPlayingMode;

/**
 * Starts the song again when it ends, so it keeps playing for as long as the clip repeats.
 */
public class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    final GifChatFullScreenPlayingMode activity;

    public AudioCompletionListener(GifChatFullScreenPlayingMode activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The players are released (and null) once the playback has finished.
        if (GifChatFullScreenPlayingMode.getAudioPlayer(activity) == mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }
}
