package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import unnamed.IoUtils.FileUtils;
import unnamed.MiscHelpers.ImageKeyHelper;
import unnamed.MiscHelpers.MangoMessageCursorHelper;
import unnamed.MiscHelpers.ShareIntentHelper;

/**
 * Copies the image at imagePath into a newly created media file off the UI thread, then either
 * shares it or reports the save. The String result is the path to hand on, or null when no media
 * file path could be created or the copy failed.
 */
public class ImageShareTask extends AsyncTask<Void, Void, String> {

    private FragmentManager fragmentManager;
    private Context context;
    private boolean fromIntent;
    private Intent intent;
    private File savedFile;
    private String shareText;
    private InviteTextRequest.InvitePurpose target;
    private boolean transformPath;
    private boolean forwardMode;
    private boolean useAlternateStore;
    private String caption;

    private String imagePath;

    @Override
    protected String doInBackground(Void[] params) {
        return saveImage(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    public ImageShareTask(Context context, FragmentManager fragmentManager, String path,
                          boolean transform, boolean forwardMode, boolean useAlternateStore) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(path),"invalid image path!");
        this.imagePath = path;
        this.fragmentManager = fragmentManager;
        this.context = context;
        transformPath = transform;
        this.forwardMode = forwardMode;
        this.useAlternateStore = useAlternateStore;
    }

    public ImageShareTask(Context context, FragmentManager fragmentManager, String path, boolean transform,
                          boolean forwardMode, boolean useAlternateStore, String caption) {
        this(context, fragmentManager, path, transform, forwardMode, useAlternateStore);
        this.caption = caption;
    }

    /**
     * Intent form: sets fromIntent, so the copy is shared through the intent instead of being
     * added to the gallery. The caption stays null.
     */
    public ImageShareTask(Context context, FragmentManager fragmentManager, Intent intent,
                          InviteTextRequest.InvitePurpose target, String path, boolean transform,
                          boolean forwardMode, boolean useAlternateStore) {
        this(context, fragmentManager, path, transform, forwardMode, useAlternateStore, null);
        this.fromIntent = true;
        this.intent = intent;
        this.target = target;
    }


    @Override
    protected void onPreExecute() {
        // The dialog is registered under a tag so handleResult can dismiss it by the same tag.
        DialogFragment dialog = UIHelper.Dialog.createProgressDialogWithText(context.getString(R.string.loading), false);
        UIHelper.Dialog.showDialog(fragmentManager, dialog, "share_loading_dialog_tag");
    }

    /**
     * Runs on the background thread. Any exception is logged and swallowed, and path is reset
     * to null, so a failed copy after the path was created is reported as a failure.
     */
    protected String saveImage(Void[] params) {
        String path = null;

        try {
            // copy the image into a newly created media file
            path = ImageKeyHelper.createMediaFilePath(context, fromIntent, useAlternateStore);
            if (path != null) {
                savedFile = new File(path);
                if (!FileUtils.copyFile(new File(imagePath), savedFile)) {
                    throw new IOException("could not copy " + imagePath);
                }
                if (!fromIntent) {
                    // make the new image visible in gallery
                    if (!useAlternateStore) {
                        ImageKeyHelper.addImageToGallery(context, savedFile.getAbsolutePath());
                    } else {
                        MangoMessageCursorHelper.addVideoToGallery(context, savedFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.getLogger().log(Level.SEVERE, "PopMessageAction: Could not save message as image to the Gallery folder: " + ex);
            path = null;
        }

        // The share text is resolved only for intent shares with a target. The bitmap transform
        // applies only outside that case, so an intent share with a target returns the plain copy
        // path.
        if (fromIntent && target != null) {
            shareText = ShareIntentHelper.getResponseText(target);
        } else {
            // replace the returned path with the one of the share bitmap
            if (transformPath) {
                path = ShareIntentHelper.saveShareBitmap(path);
            }
        }
        return path;
    }

    protected void handleResult(String result) {
        // Dismissed first so the loading dialog goes away on both success and failure.
        UIHelper.Dialog.dismissDialog(fragmentManager, "share_loading_dialog_tag");
        if (result != null) {
            // The result goes out as an attachment URI. When a target was set, the result is the
            // untransformed copy path.
            if (fromIntent && transformPath) {
                ShareIntentHelper.shareWithAttachment(context, intent, shareText, null, Uri.parse(result), true, useAlternateStore);
            } else if (fromIntent) {
                // Shares savedFile rather than the returned path.
                ShareIntentHelper.shareFile(context, intent, shareText, savedFile, useAlternateStore);
            } else {
                ImageKeyHelper.showSaveResultToast(context, forwardMode, caption);
            }
        } else {
            Toast.makeText(MangoApplication.getInstance().getApplicationContext(), context.getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
