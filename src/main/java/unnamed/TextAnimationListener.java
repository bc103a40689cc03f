package unnamed;

import android.animation.Animator;
import android.view.View;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.layers.LayerText;

/**
 * Ends the animated switch of a text layer between edit and movable mode: the text sources are
 * swapped and the layer takes mode requests again.
 */
public class TextAnimationListener implements Animator.AnimatorListener {

    final LayerText layer;
    final boolean editMode;
    final boolean keyboardNeeded;
    private boolean ended;

    public TextAnimationListener(LayerText layer, boolean editMode, boolean keyboardNeeded) {
        this.layer = layer;
        this.editMode = editMode;
        this.keyboardNeeded = keyboardNeeded;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ended = false;
        // The image was hidden until the animation draws it.
        LayerText.getTextImageView(layer).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (ended) {
            return;
        }
        ended = true;
        LayerText.swapTextSourcesFor(layer, editMode, keyboardNeeded);
        LayerText.getTextImageView(layer).setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        LayerText.setAnimating(layer, false);
        CEventHub.HUB.dispatch("StateChanged");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
