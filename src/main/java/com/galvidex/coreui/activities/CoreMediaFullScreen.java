/*
 * Shows one image full screen under an overlaid, see-through action bar. The image path comes from
 * the "image_url" extra in onCreate, and the image is loaded into the view on every onResume. The
 * options menu starts a SavePictureTask for Save, or a MediaLoadTask built from the intent's
 * "message_id" and "thread_id" extras for Delete; both tasks get this activity.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galvidex.coreui.activities.base.ListenerActivity;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.MediaLoadTask;
import unnamed.Preconditions;
import unnamed.SavePictureTask;
import unnamed.ScaledBitmapLoader;

public class CoreMediaFullScreen extends ListenerActivity {
    /**
     * Path to the image.
     */
    private String imagePath;
    /**
     * Actual image view.
     */
    private ImageView fullScreenImage;

    /**
     * Static access to imagePath, which is set only in onCreate from the "image_url" extra, so it
     * is null if called before onCreate has run.
     */
    public static String getImagePath(CoreMediaFullScreen screen) {
        return screen.imagePath;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // With the overlay feature the image draws beneath the action bar, which
        // configureActionBar then gives a transparent gray background and strips of title, home
        // icon and logo.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.full_screen_view);
        Assertions.check(DebugFlags.enabled && getIntent().hasExtra("image_url"), "Cannot get here with null path!");
        imagePath = getIntent().getStringExtra("image_url");
        Preconditions.require(DebugFlags.enabled && imagePath != null, "Cannot get here with null path!");
        fullScreenImage = (ImageView) findViewById(R.id.iv_media_object);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // show the full screen mode using the path
        AppLogger.getLogger().log(Level.INFO, "Showing image in full screen mode, path=" + imagePath);
        // Loading here rather than in onCreate runs the load again each time the screen comes back
        // to the foreground; the medium cache scales the bitmap to the display size before it is
        // set on fullScreenImage.
        CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM)
                .load(ScaledBitmapLoader.getDisplay(getApplicationContext()), imagePath, fullScreenImage, 0);
    }

    @Override
    protected void configureActionBar() {
        final ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        //revert to default
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_gray)));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.media_full_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_save) {
            saveMedia();
        } else if (itemId == R.id.menu_delete) {
            // we need to load the ids from the intent
            final long messageId = getIntent().getLongExtra("message_id", -1);
            // Both extras fall back to -1 when absent, which is the value the checks below reject
            // before the ids go to MediaLoadTask.
            final long threadId = getIntent().getLongExtra("thread_id", -1);
            Checks.require(DebugFlags.enabled && messageId != -1, "The message id should not be -1");
            Checks.require(DebugFlags.enabled && threadId != -1, "The thread is should not be -1");
            // delete the message
            deleteMessage(messageId, threadId);
        }
        // The base class still receives every item, including the ones handled above, and its
        // result is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the media by creating a new task.
     */
    private void saveMedia() {
        new SavePictureTask(this).execute();
    }

    private void deleteMessage(long messageId, long threadId) {
        // delete the message
        new MediaLoadTask(this, messageId, threadId).execute();
    }
}
