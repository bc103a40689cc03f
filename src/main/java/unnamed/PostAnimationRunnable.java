/*
 * Starts the given ObjectAnimator each time run is called; run only calls start, so the animator
 * must already be configured when this runnable runs.
 */
package unnamed;

import android.animation.ObjectAnimator;

import com.galvidex.mango.views.layers.LayerText;

/**
 * Starts the text layer's prepared animation.
 */
public class PostAnimationRunnable implements Runnable {
    final LayerText text;
    final ObjectAnimator animation;

    public PostAnimationRunnable(LayerText text, ObjectAnimator animation) {
        this.text = text;
        this.animation = animation;
    }

    @Override
    public void run() {
        animation.start();
    }
}
