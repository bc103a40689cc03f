/*
 * Abstract base activity that lets a registration screen pick a photo from the gallery or the
 * camera and pass the result to runnables posted on the activity handler. On each resume it wires
 * the primary trigger view (when isPhotoPickerEnabled is true) and, optionally, an alternate one.
 * A click on either opens a context menu built in onCreateContextMenu. The menu starts a gallery
 * pick (request 1) or a camera capture into a timestamped file (request 2), openPicturePreview
 * starts request 3, and onActivityResult sorts the results by request code. The camera path is
 * kept in a field and in instance state, so it survives recreation while another activity is in
 * front.
 */
package com.galvidex.mango.activities.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galvidex.coreui.activities.PicturePreviewScreen;
import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import java.io.File;

import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.PhotoPickerTask;
import unnamed.PhotoPickerIntentRunnable;
import unnamed.PhotoPickerPathRunnable;
import unnamed.PhotoPickerRunnable;
import unnamed.PhotoPickerUriRunnable;
import unnamed.StoragePaths;

/** This Activity is useful for activities that need to pick an image */
public abstract class RegistrationPhotoPickerActivity extends AuthMangoPuppetActivity implements View.OnClickListener, PhotoPickerTask.PhotoListener {

    /**
     * When this returns false, the primary trigger is never looked up, so showPhotoMenu falls back
     * to the alternate trigger.
     */
    protected abstract boolean isPhotoPickerEnabled();
    /** must be provided by all direct subclasses in order to have a trigger point */
    protected abstract int getPhotoTriggerId();

    /**
     * The file the camera is told to write to. It is set when the take-picture item is chosen,
     * saved across recreation, and restored as an empty string when absent.
     */
    private String picturePath;
    private View photoTriggerView;
    private View alternatePhotoTriggerView;

    public static String getPicturePath(RegistrationPhotoPickerActivity activity) {
        return activity.picturePath;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The views are looked up on every resume, which requires the trigger ids to exist in the
        // current layout.
        if (isPhotoPickerEnabled()) {
            photoTriggerView = findViewById(getPhotoTriggerId());
            photoTriggerView.setOnClickListener(this);
        }

        if (hasAlternatePhotoTrigger()) {
            alternatePhotoTriggerView = findViewById(getAlternatePhotoTriggerId());
            alternatePhotoTriggerView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        final int triggerId = getPhotoTriggerId();
        final int alternateTriggerId = getAlternatePhotoTriggerId();

        final int id = view.getId();
        // Both ids open the same menu. A subclass that overrides onClick without calling super
        // must route its trigger to showPhotoMenu itself.
        if (id == triggerId || id == alternateTriggerId) {
            showPhotoMenu();
        }
    }

    /**
     * In request 1 this decides whether the picked image goes to PhotoPickerUriRunnable or to
     * PhotoPickerIntentRunnable.
     */
    protected boolean usesCropForResult() {
        return false; // most activities don't
    }

    protected void showPhotoMenu() {

        // The primary trigger is preferred. At least one trigger view must have been set by
        // onResume.
        View triggerView = photoTriggerView != null ? photoTriggerView : alternatePhotoTriggerView;
        // The view is registered only long enough to show the menu, so a later long press on it
        // does not open the menu.
        registerForContextMenu(triggerView);
        triggerView.showContextMenu();
        unregisterForContextMenu(triggerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                // A cancelled pick, or one that returns no data, ends without posting anything.
                if (intent == null || resultCode != RESULT_OK) {
                    return;
                }

                if (usesCropForResult()) {
                    handler.post(new PhotoPickerUriRunnable(this, intent));
                } else {
                    handler.post(new PhotoPickerIntentRunnable(this, intent));
                }
                break;

            case 2:
                if(resultCode != RESULT_OK){
                    return;
                }

                // picturePath was set before the camera started, or was restored from instance
                // state if the activity was recreated in the meantime.
                AppLogger.getLogger().info("Back from Camera, taken picture path=" + picturePath);

                handler.post(new PhotoPickerRunnable(this));
                break;

            case 3:
                if (!(resultCode == RESULT_OK)) {
                    return;
                }

                // The picked path is read from the imagePath extra of the preview's result.
                String imagePath = intent.getStringExtra("imagePath");
                handler.post(new PhotoPickerPathRunnable(this, imagePath));
                break;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera result (request 2) depends on this path after a possible
        // recreation.
        outState.putString("picture_path", picturePath);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String picturePath = savedInstanceState.getString("picture_path");

        // A missing key becomes an empty string rather than null.
        this.picturePath = picturePath != null ? picturePath : "";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        //handle the menu here
        final int triggerId = getPhotoTriggerId();
        final int alternateTriggerId = getAlternatePhotoTriggerId();

        final int id = v.getId();
        // The menu is inflated only for the trigger views, so any other view reaching this
        // callback gets only the superclass entries.
        if (id == triggerId || id == alternateTriggerId) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.attach_picture_menu, menu);

            menu.setHeaderTitle(getString(R.string.title_insert_picture));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_picture_choose:
                // Gallery pick limited to images. Its result arrives as request 1.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");

                startActivityForResult(photoPickerIntent, 1);
                return true;

            case R.id.menu_item_picture_take:
                // Devices without a camera get a dialog, and the item still counts as handled.
                if (!AppSettings.CameraSettings.hasCamera()) {
                    UIHelper.CameraUtil.showCameraMissingDialog(this);
                    return true;
                }

                // Example: a timestamp of 12345 ms gives CAMERA_DIR/._ppa12345.jpg, a new file
                // name for each capture.
                picturePath = StoragePaths.CAMERA_DIR + File.separator + String.format("._ppa%d.jpg", System.currentTimeMillis());
                File imageFile = new File(picturePath);
                imageFile.getParentFile().mkdirs(); // ensure we can write to it

                Intent intentTake = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture writes straight to this file URI, which is why request 2 uses
                // picturePath instead of the returned intent.
                intentTake.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

                startActivityForResult(intentTake, 2);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the chosen image in PicturePreviewScreen. Its result returns as request 3.
     */
    protected void openPicturePreview(String path) {
        Intent intent = new Intent(this, PicturePreviewScreen.class);
        intent.putExtra("imagePath", path);
        startActivityForResult(intent, 3);
    }

    protected boolean hasAlternatePhotoTrigger() {
        return false;
    }

    /**
     * -1 is the id used when there is no alternate trigger. onClick and onCreateContextMenu still
     * compare view ids against it.
     */
    protected int getAlternatePhotoTriggerId() {
        return -1;
    }

    /**
     * Resolves a content Uri to a file path off the main thread, then opens the preview with that
     * path on the main thread.
     */
    public class UriToPathTask extends AsyncTask<Void, Void, String> {
        private Uri imageUri;

        public UriToPathTask(Uri uri) {
            this.imageUri = uri;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return resolveUriToPath(voids);
        }

        /**
         * The varargs are ignored. The Uri passed to the constructor is the only input.
         */
        protected String resolveUriToPath(Void... voids) {
            return IoUtils.FileUtils.getRealPathFromUri(RegistrationPhotoPickerActivity.this, imageUri);
        }

        @Override
        protected void onPostExecute(String path) {
            onPathResolved(path);
        }

        /**
         * Runs on the main thread after doInBackground, and passes the resolved path to
         * openPicturePreview unchanged.
         */
        protected void onPathResolved(String path) {
            Assertions.check(DebugFlags.enabled && path != null, "The path is invalid");

            openPicturePreview(path);
        }
    }
}
