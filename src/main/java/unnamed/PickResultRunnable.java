/*
 * Passes the URI from a picker result Intent to a new PhotoPickerTask when run; the activity fills
 * both of the task's first two arguments.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.coreui.activities.base.PhotoPickerActivity;

/**
 * Loads the picture picked from the gallery.
 */
public class PickResultRunnable implements Runnable {
    final PhotoPickerActivity activity;
    final Intent data;

    public PickResultRunnable(PhotoPickerActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        // getData is read only when run executes, not at construction, so a null data Intent fails
        // here.
        new PhotoPickerTask(activity, activity, data.getData()).execute();
    }
}
