/*
 * Starts a PhotoPickerTask from a file path rather than a URI, the path counterpart of
 * PickResultRunnable; the activity fills both of the task's first two arguments.
 */
package unnamed;

import com.galvidex.coreui.activities.base.PhotoPickerActivity;

/**
 * Loads the picture accepted in the preview.
 */
public class PreviewResultRunnable implements Runnable {
    final PhotoPickerActivity activity;
    final String path;

    public PreviewResultRunnable(PhotoPickerActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        new PhotoPickerTask(activity, activity, path).execute();
    }
}
