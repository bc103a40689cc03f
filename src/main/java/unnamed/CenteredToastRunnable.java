/*
 * Shows a long toast, using the application instance as its context, with the message that some
 * members could not be added, then centers it on the screen where the API level permits.
 */
package unnamed;

import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;

final class CenteredToastRunnable implements Runnable {
    @Override
    public void run() {
        Toast msgToast = Toast.makeText(CoreApplication.getCoreInstance(), R.string.some_members_could_not_be_added, Toast.LENGTH_LONG);

        // Center the toast except on API levels 16 and 17
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            msgToast.setGravity(Gravity.CENTER, 0, 0);
        msgToast.show();
    }
}
