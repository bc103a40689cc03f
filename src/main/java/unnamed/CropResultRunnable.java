package unnamed;

import android.content.Intent;

import com.galvidex.coreui.activities.base.PhotoPickerActivity;

/**
 * Resolves the picked picture's path and opens it in the preview for cropping.
 */
public class CropResultRunnable implements Runnable {
    final PhotoPickerActivity activity;
    final Intent data;

    public CropResultRunnable(PhotoPickerActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        activity.new ResolvePathTask(data.getData()).execute();
    }
}
