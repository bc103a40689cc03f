package unnamed;

import android.view.View;

import com.galvidex.mango.views.layers.LayerVideo;

/**
 * Follows the video of a LayerVideo: once the video is prepared the layer is shown and its owner
 * told, and playback continues if the previous video was already prepared.
 */
public class VideoListener implements com.galvidex.mango.views.TextureVideoView.TextureListener {

    final LayerVideo layer;
    final boolean autoplay;

    public VideoListener(LayerVideo layer, boolean autoplay) {
        this.layer = layer;
        this.autoplay = autoplay;
    }

    @Override
    public void onVideoPrepared() {
        layer.setVisibility(View.VISIBLE);
        if (autoplay) {
            LayerVideo.videoViewOf(layer).play();
        }
        notifyChanged();
    }

    @Override
    public void onPlayClicked() {
        layer.setVideoPaused(layer.isPlaying());
    }

    @Override
    public void onPlaybackChanged(boolean paused) {
        notifyChanged();
    }

    @Override
    public void onVideoEnded() {
        notifyChanged();
    }

    private void notifyChanged() {
        if (LayerVideo.layerChangedListenerOf(layer) != null) {
            LayerVideo.layerChangedListenerOf(layer).onLayerChanged();
        }
    }
}
