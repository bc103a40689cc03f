package unnamed;

import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;

final class AddMembersFailedToast implements Runnable {
    AddMembersFailedToast() {
    }

    @Override
    public void run() {
        // Duration 1 is Toast.LENGTH_LONG. The toast must be shown from a thread with a Looper,
        // such as the main thread.
        Toast.makeText(CoreApplication.getCoreInstance(), ResourceIds.StringIds.some_members_could_not_be_added, 1).show();
    }
}
