/*
 * Lets a subclass attach a picture, either chosen from the gallery or taken with the camera,
 * through a context menu opened from one of up to two buttons. onResume wires whichever buttons
 * the subclass enables, a click opens the menu, and the chosen item starts a pick activity
 * (request 1) or a camera capture (request 2) that writes to picturePath. onActivityResult hands
 * each result to a runnable posted on the handler, and request 3 returns from the preview screen
 * that openPreview starts. picturePath is saved in the instance state so it survives the activity
 * being recreated while the camera is in front, and ResolvePathTask turns a content Uri into a
 * file path off the UI thread before opening the preview.
 */
package com.galvidex.coreui.activities.base;


import com.pop.messenger.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.galvidex.coreui.activities.PicturePreviewScreen;
import com.galvidex.coreui.util.UIHelper;

import java.io.File;

import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.Checks;
import unnamed.CropResultRunnable;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.PhotoPickerStarter;
import unnamed.PhotoPickerTask;
import unnamed.PickResultRunnable;
import unnamed.PreviewResultRunnable;
import unnamed.StoragePaths;

public abstract class PhotoPickerActivity extends ListenerActivity implements View.OnClickListener, PhotoPickerTask.PhotoListener {

  /**
   * The path of the taken picture from the camera
   */
  private String picturePath;

  /**
   * The button used for picture insertion
   */
  private View pickerButton;

  private View secondaryButton;

  @Override
  public void onResume() {
    super.onResume();
    if (showsPrimaryButton()) {
      pickerButton = findViewById(pickerButtonId());
      pickerButton.setOnClickListener(this);
    }
    if (showsSecondaryButton()) {
      secondaryButton = findViewById(secondaryButtonId());
      secondaryButton.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // secondaryButtonId() returns -1 unless overridden, so by default only the primary id matches.
    if (id == pickerButtonId() || id == secondaryButtonId()) {
      showPictureMenu();
    }
  }

  /**
   * Template method deciding which handler is posted for a picked image. If you modify this please take care of onActivityResult implementation.
   * 
   * @return true to post the crop result handler for a picked image.
   */
  protected boolean requiresCrop() {
    return false;
  }

  protected void showPictureMenu() {
    // The menu anchors on the primary button when it exists, otherwise on the secondary one.
    View anchor = (pickerButton != null) ? pickerButton : secondaryButton;
    // Registering just long enough to show the menu, then unregistering, means the menu opens only
    // through this call and not on a long press of the anchor.
    registerForContextMenu(anchor);
    anchor.showContextMenu();
    unregisterForContextMenu(anchor);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case 1: // picked from gallery
      // A gallery pick needs both RESULT_OK and a returned intent; requiresCrop() picks which
      // runnable handles it.
      if (data != null && resultCode == Activity.RESULT_OK) {
        if (!requiresCrop())
          handler.post(new PickResultRunnable(this, data));
        else
          handler.post(new CropResultRunnable(this, data));
      }
      break;
    case 2: // taken with the camera
      if (resultCode == Activity.RESULT_OK) {
        AppLogger.getInstance().info("Back from Camera, taken picture path=" + picturePath);
        // The camera returns no data here; the image is already in the file at picturePath, which
        // the posted runnable can reach through getPicturePath.
        handler.post(new PhotoPickerStarter(this));
      }
      break;
    case 3: // back from the preview screen
      if (resultCode == Activity.RESULT_OK) {
        String imagePath = data.getStringExtra("imagePath");
        handler.post(new PreviewResultRunnable(this, imagePath));
      }
      break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("picture_path", picturePath);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
    String path = savedState.getString("picture_path");
    // A missing saved path is stored as an empty string rather than null.
    picturePath = (path != null) ? path : "";
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    int id = v.getId();
    if (id == pickerButtonId() || id == secondaryButtonId()) {
      getMenuInflater().inflate(R.menu.attach_picture_menu, menu);
      menu.setHeaderTitle(getString(R.string.title_insert_picture));
    }
  }

  @SuppressLint("DefaultLocale")
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_item_picture_choose) {
      Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pickIntent.setType("image/*");
      startActivityForResult(pickIntent, 1);
      return true;
    } else if (id == R.id.menu_item_picture_take) {
      if (!AppSettings.CameraSettings.hasCamera()) {
        UIHelper.CameraUtil.showCameraMissingDialog(this);
      }
      else {
        // The name embeds the current time in milliseconds, e.g. 12345 gives "._ppa12345.jpg"
        // inside CAMERA_DIR, so each capture gets a new file.
        picturePath = StoragePaths.CAMERA_DIR + File.separator + String.format("._ppa%d.jpg", System.currentTimeMillis());
        File photoFile = new File(picturePath);
        // The parent folder is created before the camera app is asked to write into it.
        photoFile.getParentFile().mkdirs();
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the picture to this file instead of returning it in
        // the result intent.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePhotoIntent, 2);
      }
      // The item counts as handled even when the missing-camera dialog is shown instead.
      return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Default implementation opens the preview activity
   * 
   * @param path where is the file to be shown
   */
  protected void openPreview(String path) {
    Intent il = new Intent(this, PicturePreviewScreen.class);
    il.putExtra("imagePath", path);
    // Request code 3 routes the preview's result to the third case of onActivityResult.
    startActivityForResult(il, 3);
  }

  /**
   * Resolves the Uri on a background thread in doInBackground, then opens the preview on the UI
   * thread in onPostExecute; both steps go through overridable hooks.
   */
  public class ResolvePathTask extends AsyncTask<Void, Void, String> {

    private Uri imageUri;

    public ResolvePathTask(Uri uri) {
      imageUri = uri;
    }

    protected String resolveImagePath(Void... params) {
      return IoUtils.FileUtils.getRealPathFromUri(PhotoPickerActivity.this, imageUri);
    }

    @Override
    protected String doInBackground(Void... params) {
      return resolveImagePath(params);
    }

    protected void onPathResolved(String path) {
      Checks.require(DebugFlags.enabled && path != null, "The path is invalid");
      openPreview(path);
    }

    @Override
    protected void onPostExecute(String result) {
      onPathResolved(result);
    }
  }

  protected boolean showsSecondaryButton() {
    return false;
  }

  protected abstract boolean showsPrimaryButton();

  protected abstract int pickerButtonId();

  protected int secondaryButtonId() {
    return -1;
  }

  /**
   * Static accessor that exposes the camera output path to code that only holds a reference to the
   * activity.
   */
  public static String getPicturePath(PhotoPickerActivity activity) {
    return activity.picturePath;
  }

}
