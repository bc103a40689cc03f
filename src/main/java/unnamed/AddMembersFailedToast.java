package unnamed;

import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;

final class AddMembersFailedToast implements Runnable {
    AddMembersFailedToast() {
    }

    @Override
    public void run() {
        // The toast must be shown from a thread with a Looper, such as the main thread.
        Toast.makeText(CoreApplication.getCoreInstance(), ResourceIds.StringIds.some_members_could_not_be_added, Toast.LENGTH_LONG).show();
    }
}
