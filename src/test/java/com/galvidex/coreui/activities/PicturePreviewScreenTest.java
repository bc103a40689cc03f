/*
 * Writes a 40 by 30 PNG into a JUnit temporary folder, opens the preview with its path in the
 * imagePath extra, and waits during setup for the image view to receive a drawable. The tests then
 * check the picture shown and the result each button sets. The temporary folder rule removes the
 * file after each test, and ForegroundApp is started before each test and stopped after it.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The preview a picked picture passes through: it shows the file it is given, confirm hands the
 * same path back with OK, cancel hands nothing back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PicturePreviewScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Path of the written file, compared with the path that confirm returns.
     */
    private String path;
    private PicturePreviewScreen screen;

    @Before
    public void open() throws IOException, InterruptedException {
        ForegroundApp.start();
        // AsyncTasks run inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File picture = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = picture.getPath();
        screen = Robolectric.buildActivity(PicturePreviewScreen.class,
                new Intent().putExtra("imagePath", path)).setup().get();
        // the image cache decodes on its own thread and shows the picture through the main looper
        ImageView shown = (ImageView) screen.findViewById(R.id.preview_screen_image);
        // Up to 500 rounds of 10 ms, about five seconds; nothing is asserted here, so a missing
        // drawable shows up as a failure of the display test.
        for (int i = 0; i < 500 && shown.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void stop() {
        ForegroundApp.stop();
    }

    @Test
    public void showsThePictureItIsGiven() {
        assertNotNull(((ImageView) screen.findViewById(R.id.preview_screen_image)).getDrawable());
    }

    @Test
    public void confirmHandsThePathBack() {
        screen.findViewById(R.id.preview_screen_button_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The path comes back unchanged, under the same imagePath key.
        assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("imagePath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelHandsNothingBack() {
        screen.findViewById(R.id.preview_screen_button_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Cancel sets no result intent at all.
        assertEquals(null, shadowOf(screen).getResultIntent());
        assertTrue(screen.isFinishing());
    }
}
