/*
 * Runnable that puts the shutter back to its INITIAL state and redraws it. It reports the end of a
 * recording only if one was running.
 */
package unnamed;

import com.galvidex.mango.views.ShutterCameraButton;

public class ShutterResetTask implements Runnable {

    final ShutterCameraButton button;

    public ShutterResetTask(ShutterCameraButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        ShutterCameraButton.setShutterState(button, ShutterCameraButton.ShutterState.INITIAL);
        button.invalidate();
        // The recording flag is read before it is cleared below, so onRecordingStop fires only for
        // a recording that was really running.
        if (ShutterCameraButton.getVideoCallbacks(button) != null && ShutterCameraButton.isRecording(button)) {
            ShutterCameraButton.getVideoCallbacks(button).onRecordingStop();
        }
        ShutterCameraButton.setRecording(button, false);
    }
}
