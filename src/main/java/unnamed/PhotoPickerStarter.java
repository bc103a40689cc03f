/*
 * Runnable that builds a PhotoPickerTask from the given activity, passed as both of its first two
 * arguments along with that activity's picture path, and executes it.
 */
package unnamed;

import com.galvidex.coreui.activities.base.PhotoPickerActivity;

public class PhotoPickerStarter implements Runnable
{
    final PhotoPickerActivity activity;

    public PhotoPickerStarter(PhotoPickerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        PhotoPickerTask task = new PhotoPickerTask(activity, activity, PhotoPickerActivity.getPicturePath(activity));
        task.execute();

    }
}
