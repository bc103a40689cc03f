/*
 * Checks that the share list offers only installed apps whose send filter accepts the shared
 * content type, and that it returns the chosen app's identity along with the caller's extras.
 * startApp keeps the started application so that installSharer can register fake activities with
 * the shadow of its package manager. The test installs one video sharer and one image sharer,
 * opens the screen with the video flag set, and clicks the single row.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The share list: it offers the apps that take the shared kind of content and hands the chosen
 * one back to the caller with the payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareAppScreenTest {

    /**
     * Its package manager is the one the screen queries, so the fake apps have to be registered on
     * it.
     */
    private MangoApplication app;

    @Before
    public void startApp() {
        app = ForegroundApp.start();
    }

    @After
    public void stopApp() {
        ForegroundApp.stop();
    }

    private void installSharer(String type, String packageName) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // addActivityIfNotPresent returns the activity's info; the label set on its application is
        // the name expected back in the result.
        packages.addActivityIfNotPresent(activity).applicationInfo.nonLocalizedLabel = "Sharer";
        // A send filter with a wildcard type makes the activity match that kind of share; the
        // image sharer exists only to be left out of the list.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void choosingAnAppReturnsItWithThePayload() throws Exception {
        installSharer("video/*", "com.example.video");
        installSharer("image/*", "com.example.picture");
        // The video flag chooses the content type, while the message id and the plain payload
        // extra must come back unchanged in the result.
        Intent intent = new Intent().putExtra("extra_is_video_type", true)
                .putExtra("extra_shared_message_id", 7L).putExtra("payload", "hi");
        ShareAppScreen screen = Robolectric.buildActivity(ShareAppScreen.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.share_apps_list);
        assertEquals("only apps taking videos", 1, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.share_pop),
                ((TextView) screen.findViewById(R.id.share_dialog_title)).getText().toString());

        // getView builds row 0 directly, because the list is never laid out and so has no child
        // views to click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertEquals("com.example.video", data.getStringExtra("extra_app_package_name"));
        assertEquals("com.example.video.ShareActivity", data.getStringExtra("extra_app_class_name"));
        assertEquals("Sharer", data.getStringExtra("extra_app_name"));
        assertEquals(7L, data.getLongExtra("extra_shared_message_id", -1));
        assertEquals("hi", data.getStringExtra("payload"));
        // The screen finishes as soon as it has set the result.
        assertTrue(screen.isFinishing());
    }
}
