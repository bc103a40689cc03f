/*
 * Runnable that cancels a video capture through the shutter's callbacks, but only if the finger is
 * lifted, no recording is running and callbacks are set.
 */
package unnamed;

import com.galvidex.mango.views.ShutterCameraButton;

public class ShutterActionTask implements Runnable {

    final ShutterCameraButton button;

    public ShutterActionTask(ShutterCameraButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (!ShutterCameraButton.isTouching(button) && !ShutterCameraButton.isRecording(button)
                && ShutterCameraButton.getVideoCallbacks(button) != null) {
            ShutterCameraButton.getVideoCallbacks(button).onCancel();
        }
    }
}
