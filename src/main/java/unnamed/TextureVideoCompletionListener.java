/*
 * Completion listener for a TextureVideoView's MediaPlayer: it ends playback, moves to END unless
 * looping, and then informs the view's completion listener.
 */
package unnamed;

import android.media.MediaPlayer;

import com.galvidex.mango.views.TextureVideoView;

public class TextureVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final TextureVideoView view;

    public TextureVideoCompletionListener(TextureVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // If player is looping, our state stays the same.
        if (TextureVideoView.getMediaPlayer(view).isLooping() == false) {
            TextureVideoView.setState(view, TextureVideoView.State.END);
        }
        TextureVideoView.logMessage("Video has ended.");
        TextureVideoView.setPlaybackActive(view, false);

        // The completion listener is optional; when it is null only the state changes.
        if (TextureVideoView.getCompletionListener(view) != null) {
            TextureVideoView.getCompletionListener(view).onVideoEnded();
        }
    }
}
