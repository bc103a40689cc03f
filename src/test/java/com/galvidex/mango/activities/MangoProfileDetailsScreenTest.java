/*
 * Opens the profile details screen with intent extras for a profile type and checks which action
 * rows are visible. This class starts ForegroundApp directly instead of going through
 * ScreenTestSupport, so screens are built with Robolectric and the last test acquires and releases
 * the database itself. One test posts event 11701 on the bus and checks that the add row is hidden
 * once the main looper runs. The block test confirms the dialog, waits until the screen finishes
 * or its loading dialog is gone, and then checks that both threads keep their messages.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ConversationDatabase;
import unnamed.EventBus;
import unnamed.MangoContact;
import unnamed.MiscHelpers.ProfileIntentHelper;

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
        // setup runs create, start and resume, so rows, dialogs and the action bar exist when the
        // screen returns.
        return Robolectric.buildActivity(MangoProfileDetailsScreen.class, intent).setup().get();
    }

    private static int visibility(MangoProfileDetailsScreen screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void remoteContactCanBeAddedAndStopsOnceItIs() {
        MangoContact contact = new MangoContact("acc", "mango_user", "Ann", "Lee", null, 0);
        // A remote profile offers add and block but not invite or clear.
        MangoProfileDetailsScreen screen = open(new Intent()
                .putExtra("mango.profile.type", ProfileType.MANGO_REMOTE)
                .putExtra("mango.profile.mango.contact", contact));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_add_to_contacts));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_block));
        assertEquals(View.GONE, visibility(screen, R.id.tv_invite));
        assertEquals(View.GONE, visibility(screen, R.id.tv_clear));

        EventBus.getInstance().post(11701);
        // The posted event reaches the screen only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, visibility(screen, R.id.tv_add_to_contacts));
        // Block stays visible; only the add row is hidden.
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_block));
    }

    @Test
    public void phoneNumberProfileOffersInviteAndClear() {
        // A phone-number profile with clear enabled offers invite and clear instead of add.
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

    @Test
    public void failedBlockKeepsEveryMessageAndClosesNothing() {
        // Acquired here because ScreenTestSupport is not used; the finally block releases it even
        // when an assertion fails.
        ConversationDatabase db = ConversationDatabase.getInstance().acquire();
        try {
            long cleo = db.getOrCreateThreadForAddress("5551234", 11, "Cleo Park", null, null).first;
            long dev = db.getOrCreateThreadForAddress("5559876", 11, "Dev Rao", null, null).first;
            assertEquals("a message of Dev's has Cleo's thread id", cleo,
                    db.insertTextMessage(dev, "e1", "5559876", 11, "Dev Rao", "me", 14, 20, 105, 400, 30, 1000, "20 minutes", null, null, null));
            db.insertTextMessage(cleo, "e2", "5551234", 11, "Cleo Park", "me", 14, 20, 105, 400, 30, 2000, "hi", null, null, null);
            // The helper builds the intent for Cleo's remote profile and passes Cleo's thread id.
            MangoProfileDetailsScreen screen = open(ProfileIntentHelper.createProfileIntent(RuntimeEnvironment.getApplication(),
                    new MangoContact("acc", "cleo", "Cleo", "Park", null, 0), null, null, null, cleo, ProfileType.MANGO_REMOTE, true));
            FragmentManager fragments = screen.getSupportFragmentManager();
            screen.findViewById(R.id.tv_block).performClick();
            // The block confirmation is a DialogFragment that exists only after the main looper
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ((DialogFragment) fragments.findFragmentByTag("block_contact_dialog")).getDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Either outcome ends the wait, so the assertion below decides which one happened.
            ScreenTestSupport.idleUntil(() -> screen.isFinishing() || fragments.findFragmentByTag("loading_dialog") == null);

            assertFalse(screen.isFinishing());
            // Each thread still holds its one message, so the failed block deleted nothing.
            for (long thread : new long[] {cleo, dev}) {
                try (Cursor messages = db.getMessages(thread)) {
                    assertEquals(1, messages.getCount());
                }
            }
        } finally {
            ConversationDatabase.release(RuntimeEnvironment.getApplication());
        }
    }
}
