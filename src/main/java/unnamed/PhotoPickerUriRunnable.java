package unnamed;

import android.content.Intent;

import com.galvidex.mango.activities.registration.RegistrationPhotoPickerActivity;

/**
 * Runnable that runs the activity's UriToPathTask on the data URI of the captured intent.
 */
public class PhotoPickerUriRunnable implements Runnable {
    final RegistrationPhotoPickerActivity activity;
    final Intent intent;

    public PhotoPickerUriRunnable(RegistrationPhotoPickerActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        activity.new UriToPathTask(intent.getData()).execute(new Void[0]);
    }
}
