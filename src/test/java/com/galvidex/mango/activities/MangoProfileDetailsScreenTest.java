package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvidex.mango.activities.MangoProfileDetailsScreen.ProfileType;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.EventBus;
import unnamed.MangoContact;

/**
 * The profile screen's rows follow the kind of profile it is opened on, and a remote contact that
 * is added (event 11701) loses its add row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangoProfileDetailsScreenTest {

    @Before
    public void startApp() {
        ForegroundApp.start();
    }

    @After
    public void stopApp() {
        ForegroundApp.stop();
    }

    private static MangoProfileDetailsScreen open(Intent intent) {
        return Robolectric.buildActivity(MangoProfileDetailsScreen.class, intent).setup().get();
    }

    private static int visibility(MangoProfileDetailsScreen screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void remoteContactCanBeAddedAndStopsOnceItIs() {
        MangoContact contact = new MangoContact("acc", "mango_user", "Ann", "Lee", null, 0);
        MangoProfileDetailsScreen screen = open(new Intent()
                .putExtra("mango.profile.type", ProfileType.MANGO_REMOTE)
                .putExtra("mango.profile.mango.contact", contact));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_add_to_contacts));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_block));
        assertEquals(View.GONE, visibility(screen, R.id.tv_invite));
        assertEquals(View.GONE, visibility(screen, R.id.tv_clear));

        EventBus.getInstance().post(11701);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, visibility(screen, R.id.tv_add_to_contacts));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_block));
    }

    @Test
    public void phoneNumberProfileOffersInviteAndClear() {
        MangoProfileDetailsScreen screen = open(new Intent()
                .putExtra("mango.profile.type", ProfileType.OFFNET)
                .putExtra("mango.profile.phone.number", "2125550100")
                .putExtra("mango.profile.displayName", "Bob")
                .putExtra("mango.profile.show_clear_conversation", true));

        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_invite));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_clear));
        assertEquals(View.GONE, visibility(screen, R.id.tv_add_to_contacts));
        // the title set in onCreate shows once the action bar's view exists
        assertEquals(screen.getString(R.string.user_details),
                ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString());
    }
}
