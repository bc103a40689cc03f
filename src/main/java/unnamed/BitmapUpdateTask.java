package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.coreui.activities.InstantReply;

/**
 * Shows a downloaded notification picture as the contact picture of the pop-up, if the pop-up is
 * still open on the thread the picture belongs to. Runs on the UI thread.
 */
public class BitmapUpdateTask implements Runnable {

    final InstantReply activity;
    final Bitmap bitmap;
    final NotificationEvent event;

    public BitmapUpdateTask(InstantReply activity, Bitmap bitmap, NotificationEvent event) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.event = event;
    }

    @Override
    public void run() {
        if (bitmap == null || activity.isFinishing() || event.getThreadId() != InstantReply.getThreadId(activity)) {
            return;
        }
        ImageView picture = InstantReply.getContactPicture(activity);
        picture.setVisibility(View.VISIBLE);
        picture.setImageBitmap(bitmap);
    }
}
