/*
 * Runnable that clears a LayerPicture: it removes the bitmap, tells the photo listener, then sends
 * the media-changed event followed by the state-changed event.
 */
package unnamed;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.layers.LayerPicture;

public class LayerPictureClearTask implements Runnable {

    final LayerPicture picture;

    public LayerPictureClearTask(LayerPicture picture) {
        this.picture = picture;
    }

    @Override
    public void run() {
        LayerPicture.getPictureView(picture).setImageBitmap(null);
        LayerPicture.getPhotoListener(picture).onPhotoChanged();
        CEventHub.HUB.dispatch("MediaChangedOnCanvas");
        CEventHub.HUB.dispatch("StateChanged");

    }
}
