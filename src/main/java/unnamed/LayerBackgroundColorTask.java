package unnamed;

import com.galvidex.mango.views.layers.LayerBackgroundColor;

public class LayerBackgroundColorTask implements Runnable {

    final LayerBackgroundColor color;

    public LayerBackgroundColorTask(LayerBackgroundColor color) {
        this.color = color;
    }

    @Override
    public void run() {
        // Posted task that opens the layer's color picker once the press is held.
        LayerBackgroundColor.getColorPicker(color).startSelection();
    }
}
