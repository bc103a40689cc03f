/*
 * Runnable that starts recording through the shutter's video callbacks, then schedules the reset
 * runnable 500 ms later.
 */
package unnamed;

import com.galvidex.mango.views.ShutterCameraButton;

public class ShutterDelayedTask implements Runnable {

    final ShutterCameraButton button;

    public ShutterDelayedTask(ShutterCameraButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        // No null check, so the video callbacks must be set before this runs.
        ShutterCameraButton.getVideoCallbacks(button).onRecordingStart();
        ShutterCameraButton.getHandler(button).postDelayed(ShutterCameraButton.getResetRunnable(button), 500);
    }
}
