package unnamed;

import com.galvidex.mango.views.layers.LayerText;

/**
 * Renders the text image again in the new font.
 */
public class FontChangeRunnable implements Runnable {
    final LayerText text;

    public FontChangeRunnable(LayerText text) {
        this.text = text;
    }

    @Override
    public void run() {
        LayerText.renderTextImageFor(text, !LayerText.hasTextImage(text));
    }
}
