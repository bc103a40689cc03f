/*
 * Runnable that starts a PhotoPickerTask for the data URI of a stored intent, passing the activity
 * in both leading roles. A new task is built on each run, since an AsyncTask instance executes
 * only once.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.mango.activities.registration.RegistrationPhotoPickerActivity;

public class PhotoPickerIntentRunnable implements Runnable {
    final RegistrationPhotoPickerActivity activity;
    final Intent intent;

    public PhotoPickerIntentRunnable(RegistrationPhotoPickerActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        PhotoPickerTask photoPickerTask = new PhotoPickerTask(activity, activity, intent.getData());
        photoPickerTask.execute(new Void[0]);
    }
}
