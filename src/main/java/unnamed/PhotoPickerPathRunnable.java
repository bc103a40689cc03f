/*
 * Runnable that runs a fresh PhotoPickerTask on a file path fixed at construction, passing the
 * activity in both leading roles. Building a new task per run lets the runnable be reused.
 */
package unnamed;

import com.galvidex.mango.activities.registration.RegistrationPhotoPickerActivity;

public class PhotoPickerPathRunnable implements Runnable {
    final RegistrationPhotoPickerActivity activity;
    final String path;

    public PhotoPickerPathRunnable(RegistrationPhotoPickerActivity activity, String path)
    {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run()
    {
        PhotoPickerTask photoPickerTask = new PhotoPickerTask(activity, activity, path);
        photoPickerTask.execute(new Void[0]);
    }
}
