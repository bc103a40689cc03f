package unnamed;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.layers.LayerVideo;

/**
 * Runs when a video layer has faded out: stops the video, drops the source and reports the change.
 */
public class ClearLayerRunnable implements Runnable {
    final LayerVideo video;

    public ClearLayerRunnable(LayerVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        LayerVideo.videoViewOf(video).stop();
        LayerVideo.setSourceOf(video, null);
        if (LayerVideo.layerChangedListenerOf(video) != null) {
            LayerVideo.layerChangedListenerOf(video).onLayerChanged();
        }
        CEventHub.HUB.dispatch("MediaChangedOnCanvas");
        CEventHub.HUB.dispatch("StateChanged");
    }
}
