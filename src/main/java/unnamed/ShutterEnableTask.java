/*
 * Runnable that enables the shutter button again by calling ShutterCameraButton.setEnabled with
 * true.
 */
package unnamed;

import com.galvidex.mango.views.ShutterCameraButton;

public class ShutterEnableTask implements Runnable {

    final ShutterCameraButton button;

    public ShutterEnableTask(ShutterCameraButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        ShutterCameraButton.setEnabled(button, true);
    }
}
