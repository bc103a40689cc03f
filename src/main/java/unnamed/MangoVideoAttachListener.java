/*
 * Keeps a MangoVideoView registered with CEventHub.HUB while it is attached. On detach it
 * unregisters the view and releases its player.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.MangoVideoView;

public class MangoVideoAttachListener implements View.OnAttachStateChangeListener {

    final MangoVideoView view;

    public MangoVideoAttachListener(MangoVideoView view) {
        this.view = view;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        CEventHub.HUB.register(view);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        CEventHub.HUB.unregister(view);
        MangoVideoView.getPlayer(view).release();
    }
}
