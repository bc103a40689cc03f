package unnamed;

import com.galvidex.mango.views.layers.LayerText;

/**
 * Renders the text image again after a cut, copy or paste changed the text.
 */
public class ContentChangedRunnable implements Runnable {
    final LayerText text;

    public ContentChangedRunnable(LayerText text) {
        this.text = text;
    }

    @Override
    public void run() {
        LayerText.renderTextImageFor(text, !LayerText.hasTextImage(text));
    }
}
