/*
 * Task that acts on a canvas input fragment according to a message's what code. One code reapplies
 * the canvas view's height, another hides the fragment, and any other code does nothing. The
 * constructor's separate Fragment goes to FragmentTask.
 */
package unnamed;

import android.os.Message;
import android.support.v4.app.Fragment;

class ContentCreationHandler extends FragmentTask {
    final CanvasInputFragment canvasFragment;
    final Message message;

    ContentCreationHandler(CanvasInputFragment canvasFragment, Fragment fragment, Message message)
    {
        super(fragment);
        this.canvasFragment = canvasFragment;
        this.message = message;
    }

    @Override
    public void execute()
    {
        switch (message.what) {
            case 0x2e19:
                // change size of canvas view
                AppLogger.getLogger().info(getClass().getSimpleName() + ": attempting to rescale the fragment");
                // The height comes from the fragment itself, so this reapplies the current size
                // rather than changing it.
                canvasFragment.setViewHeight(canvasFragment.getView(), canvasFragment.getViewHeight(), true);
                break;
            case 0x2e21:
                canvasFragment.onHide();
                break;
            default:
                break;
        }
    }
}
