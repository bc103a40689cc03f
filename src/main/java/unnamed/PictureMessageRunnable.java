package unnamed;

import android.os.Message;
import android.view.View;

import com.galvidex.mango.views.layers.LayerPicture;

/**
 * Shows or hides a picture layer that holds a picture as the canvas (message 11803) is shown or
 * hidden.
 */
public class PictureMessageRunnable implements Runnable {
    final LayerPicture picture;
    final Message message;

    public PictureMessageRunnable(LayerPicture picture, Message message) {
        this.picture = picture;
        this.message = message;
    }

    @Override
    public void run() {
        if (message.obj != null && !picture.isEmpty()) {
            picture.setVisibility((Boolean) message.obj ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
