/*
 * When the contact picture finishes loading, shows it and hides the text placeholder and the
 * background; GONE drops the text from layout, while INVISIBLE keeps the background's space.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.view.InboxItemView;
import com.galvidex.coreui.view.ReactiveImageView;

public class InboxImageLoadCallback implements ReactiveImageView.ImageLoadedListener {
    final InboxItemView view;

    public InboxImageLoadCallback(InboxItemView view) {
        this.view = view;
    }

    @Override
    public void onImageLoaded() {
        view.contactPictureView.setVisibility(View.VISIBLE);
        view.contactTextView.setVisibility(View.GONE);
        view.backgroundView.setVisibility(View.INVISIBLE);
    }
}
