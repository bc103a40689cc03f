/*
 * Color listener for the lighter-text input that paints each new color onto the outer container
 * inside the stored view. The container is looked up by id on every change, so the stored view
 * must contain it; otherwise findViewById returns null.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.fragments.creation.LighterTextInputFragment;
import com.pop.messenger.R;

public class LighterTextBackgroundListener implements LighterTextInputFragment.ColorListener {
    final ContentCreationFragment fragment;
    final View view;

    public LighterTextBackgroundListener(ContentCreationFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onColorChanged(int color)
    {
        View overlayView = view.findViewById(R.id.lighter_text_input_fragment_outer);
        overlayView.setBackgroundColor(color);
    }
}
