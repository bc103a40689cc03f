package unnamed;

import com.galvidex.mango.views.layers.LayerText;

/**
 * Tells the text listener the edit state once a touch is released.
 */
public class LongPressRunnable implements Runnable {
    final LayerText text;

    public LongPressRunnable(LayerText text) {
        this.text = text;
    }

    @Override
    public void run() {
        LayerText.CanvasTextListener listener = LayerText.getCanvasTextListener(text);
        if (listener != null) {
            listener.onEditStateChanged(LayerText.isLongPressed(text));
        }
    }
}
