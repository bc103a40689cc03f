/*
 * Writes a 40 by 30 PNG into the app cache, opens the viewer on its path with message id 7 and
 * thread id 3, then checks the shown bitmap, the save item and the delete item. AsyncTasks are
 * made to run inline on the calling thread, so work they start is done before the main looper is
 * idled. The delete test opens a second viewer on rows it inserts into the conversation database.
 * In a finally block it releases the database and resets the notification singleton, so later
 * tests start without them.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ConversationDatabase;
import unnamed.NotificationHelper;
import unnamed.StoragePaths;

/**
 * The picture viewer a conversation opens on a tapped picture ("image_url" with the message and
 * thread ids): it shows the picture at that path, its save item copies it to the public pictures
 * folder and says so, and its delete item removes the message and closes the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreMediaFullScreenTest {

    private ActivityController<CoreMediaFullScreen> controller;
    private CoreMediaFullScreen screen;
    private File picture;

    @Before
    public void open() throws Exception {
        ForegroundApp.start();
        // Using Runnable::run as the executor makes each AsyncTask's background step run
        // synchronously on the caller, so results are posted to the main looper by the time the
        // test idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless and ignores the quality value; what the display test checks is the
            // 40 by 30 size.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoreMediaFullScreen.class)
                .putExtra("image_url", picture.getPath()).putExtra("message_id", 7L).putExtra("thread_id", 3L);
        controller = Robolectric.buildActivity(CoreMediaFullScreen.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void stop() {
        // Pause, then destroy, ends the activity's lifecycle before ForegroundApp is stopped.
        controller.pause().destroy();
        ForegroundApp.stop();
    }

    @Test
    public void showsThePictureAtTheGivenPath() {
        ImageView view = (ImageView) screen.findViewById(R.id.iv_media_object);
        // The bitmap is decoded off the main thread, so the loop idles the looper until a
        // BitmapDrawable appears or five seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Matching 40 by 30 shows that the decoded bitmap kept the file's dimensions.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void saveCopiesThePictureToThePublicFolder() throws Exception {
        // The save runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The menu is built by hand and passed to the activity's own menu callbacks, rather than
        // going through an action bar.
        MenuBuilder menu = new MenuBuilder(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();

        // The copy keeps the source file's name, holiday.png, inside
        // StoragePaths.publicMediaDirectory.
        File saved = new File(StoragePaths.publicMediaDirectory, "holiday.png");
        // The files are compared byte for byte, so the save must copy the file rather than
        // re-encode the picture.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(screen.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());
        // No fragment tagged loading_dialog may remain once the save has completed.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
    }

    @Test
    public void deleteRemovesTheMessageAndCloses() {
        NotificationHelper.init();
        // acquire() is paired with the release in the finally block.
        ConversationDatabase db = ConversationDatabase.getInstance().acquire();
        try {
            // The first element of the returned pair is used as the thread id.
            long ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null).first;
            // Two messages are inserted, and only the second (time 2000) is opened and deleted;
            // the first must survive.
            long kept = db.insertTextMessage(ann, "me", "5551234", 1000, "kept", null, null);
            long gone = db.insertTextMessage(ann, "me", "5551234", 2000, "picture", null, null);
            // The new viewer starts from a copy of the fixture's intent, so it keeps the same
            // image path but points at the inserted message and thread.
            CoreMediaFullScreen viewer = Robolectric.buildActivity(CoreMediaFullScreen.class, new Intent(screen.getIntent())
                    .putExtra("message_id", gone).putExtra("thread_id", ann)).setup().get();
            MenuBuilder menu = new MenuBuilder(viewer);
            viewer.onCreateOptionsMenu(menu);
            viewer.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(viewer.isFinishing());
            // Try-with-resources closes the cursor; column 0 of the one row left must be the kept
            // message's id.
            try (Cursor left = db.getMessages(ann)) {
                assertEquals(1, left.getCount());
                assertTrue(left.moveToFirst());
                assertEquals(kept, left.getLong(0));
            }
        } finally {
            // Resets the notification singleton that init() created, so it does not leak into the
            // next test.
            ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
            ConversationDatabase.release(RuntimeEnvironment.getApplication());
        }
    }
}
