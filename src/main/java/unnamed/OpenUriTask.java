package unnamed;

import android.net.Uri;

import com.galvidex.coreui.activities.base.CoreMainActivity;

/**
 * Processes the selected uri.
 */
public class OpenUriTask implements Runnable {

    /**
     * Holds the activity and handler until the task itself is dropped.
     */
    final CoreMainActivity activity;
    final DeepLinkHandler handler;
    final Uri uri;

    /**
     * Constructs the task by filing the specified parameters.
     *
     * @param activity the main activity of the app
     * @param handler the handler
     * @param uri the uri selected item
     */
    public OpenUriTask(CoreMainActivity activity, DeepLinkHandler handler, Uri uri) {
        this.activity = activity;
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void run() {
        // The handler receives the uri first and the activity second.
        handler.handleCallback(uri, activity);
    }
}
