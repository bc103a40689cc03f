/*
 * Keeps a MangoMusicView registered with CEventHub.HUB only while the view is attached to a
 * window, and unregisters it on detach.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.MangoMusicView;

public class MangoMusicAttachListener implements View.OnAttachStateChangeListener {

    final MangoMusicView view;

    public MangoMusicAttachListener(MangoMusicView view) {
        this.view = view;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        CEventHub.HUB.register(view);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        CEventHub.HUB.unregister(view);
    }
}
