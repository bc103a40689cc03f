/*
 * Image-loaded listener for the registration photo view. Once an image has loaded, it hides the
 * plus icon over the photo with GONE, so the icon stops taking layout space.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.view.ReactiveImageView;
import com.galvidex.mango.activities.registration.NameAndPhotoScreen;

public class NameAndPhotoVisibilityListener implements ReactiveImageView.ImageLoadedListener {
    final NameAndPhotoScreen screen;

    public NameAndPhotoVisibilityListener(NameAndPhotoScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onImageLoaded()
    {
        NameAndPhotoScreen.getUserPhotoPlusIcon(screen).setVisibility(View.GONE);
    }
}
