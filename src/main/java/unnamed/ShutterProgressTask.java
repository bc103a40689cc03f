/*
 * Runnable that animates the shutter downward step by step. Each run moves currentY by one drag
 * step and posts the press runnable again after 16 ms.
 */
package unnamed;

import com.galvidex.mango.views.ShutterCameraButton;

public class ShutterProgressTask implements Runnable {

    final ShutterCameraButton button;

    public ShutterProgressTask(ShutterCameraButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        // The loop stops once currentY reaches the view height, or when the button is disabled,
        // recording or touched.
        if (ShutterCameraButton.getCurrentY(button) >= ShutterCameraButton.getViewHeight(button) || !ShutterCameraButton.isEnabled(button)
                || ShutterCameraButton.isRecording(button) || ShutterCameraButton.isTouching(button)) {
            ShutterCameraButton.setPressPending(button, false);
            return;
        }
        // setCurrentY returns the value it stored, which dragTo then uses.
        ShutterCameraButton.dragTo(button,
                ShutterCameraButton.setCurrentY(button, ShutterCameraButton.getCurrentY(button) + ShutterCameraButton.getDragStep()));
        ShutterCameraButton.getHandler(button).postDelayed(ShutterCameraButton.getPressRunnable(button), 16);
    }
}
