/*
 * Runnable that runs a PhotoPickerTask on the activity's picture path. That path is read through
 * getPicturePath when the runnable executes, not when it is built.
 */
package unnamed;

import com.galvidex.mango.activities.registration.RegistrationPhotoPickerActivity;

public class PhotoPickerRunnable implements Runnable {
    final RegistrationPhotoPickerActivity activity;

    public PhotoPickerRunnable(RegistrationPhotoPickerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        PhotoPickerTask photoPickerTask = new PhotoPickerTask(activity, activity, RegistrationPhotoPickerActivity.getPicturePath(activity));
        photoPickerTask.execute(new Void[0]);
    }
}
