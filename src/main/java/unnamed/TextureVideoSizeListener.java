/*
 * Stores the new video size on its TextureVideoView, then adjusts the layout.
 */
package unnamed;

import android.media.MediaPlayer;

import com.galvidex.mango.views.TextureVideoView;

public class TextureVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    final TextureVideoView view;

    public TextureVideoSizeListener(TextureVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        TextureVideoView.setVideoWidth(view, width);
        TextureVideoView.setVideoHeight(view, height);
        // Runs after both setters, so adjustLayout reads the new width and height.
        TextureVideoView.adjustLayout(view);
    }
}
