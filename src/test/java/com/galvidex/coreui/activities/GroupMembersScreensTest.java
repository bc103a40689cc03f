/*
 * Seeds the contact database with three contacts and opens the group create, forward picker and
 * add-members screens on them. Ann has a different network status from Bob and Cy. Each test opens
 * a screen with open, which keeps the controller for tearDown and waits in awaitRows until the
 * address list has the expected number of rows. pick clicks a row, passing a view the adapter
 * builds. AsyncTasks run inline. After each test, tearDown releases both databases and stops
 * ForegroundApp. Two tests point the API host at a closed local port so that the invite request
 * fails.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ContactDatabase;
import unnamed.ConversationDatabase;
import unnamed.GroupMember;
import unnamed.NamedParcelable;
import unnamed.SettingsStore;
import unnamed.TypedIdentifier;

/** Group create and add-members screens: the phone's contacts, the selection line, the limit, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupMembersScreensTest {
    /**
     * Controller of the screen the test opened last; the forward test sets it to null after
     * destroying each of its screens, so tearDown does not destroy one twice.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        ForegroundApp.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContactDatabase contacts = ContactDatabase.getInstance().acquire();
        // Ann's network status is 2, while Bob and Cy have 0; the first test expects Ann in the
        // on-net list and Cy in the off-net list.
        contact(contacts, 1, "Ann", "Lee", "+12015550101", 2);
        contact(contacts, 2, "Bob", "Stone", "+12015550102", 0);
        contact(contacts, 3, "Cy", "Stone", "+12015550103", 0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().destroy();
        }
        ConversationDatabase.release(RuntimeEnvironment.getApplication());
        ContactDatabase.release(RuntimeEnvironment.getApplication());
        ForegroundApp.stop();
    }

    private static void contact(ContactDatabase contacts, int id, String first, String last, String e164, int networkStatus) {
        // The id fills both leading arguments of each insert, so the name row and the address row
        // share it.
        contacts.insertContactName(id, id, first, last, 1, 0);
        contacts.insertContactAddress(id, id, e164, e164, null, 2, "Mobile", networkStatus, 1, 0, 0);
    }

    private <T extends CoreGroupCreateScreen> T open(Class<T> type, Intent intent, int rows) throws InterruptedException {
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        controller = opened;
        T screen = opened.get();
        awaitRows(screen, rows);
        return screen;
    }

    /** The loaders query on their own threads; the main looper runs until the list has the rows. */
    private static void awaitRows(CoreGroupCreateScreen screen, int rows) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, before the assertion reports the count
        // actually reached.
        for (int i = 0; i < 300 && screen.addressList.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, screen.addressList.getAdapter().getCount());
    }

    private static void pick(CoreGroupCreateScreen screen, int row) {
        ListView list = screen.addressList;
        // A row view built by the adapter is passed as the clicked view, rather than null.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    private static String selection(Activity screen) {
        return ((TextView) screen.findViewById(R.id.selected_contacts_text_view)).getText().toString();
    }

    private static String names(Parcelable[] members) {
        StringBuilder names = new StringBuilder();
        for (Parcelable member : members) {
            // Names are joined with no separator, so a one-member array yields exactly that
            // member's name.
            names.append(((NamedParcelable) member).getName());
        }
        return names.toString();
    }

    @Test
    public void pickedContactsAreNamedAndReturnedByKind() throws Exception {
        // Three rows: every seeded contact is listed.
        CoreGroupCreateScreen screen = open(CoreGroupCreateScreen.class, new Intent(), 3);
        pick(screen, 0);
        // Idles the main looper for a second between the two picks, so anything timed after the
        // first pick has run before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(screen, 2);
        // Rows 0 and 2 are Ann and Cy; Bob in row 1 is skipped. The selection line lists the names
        // comma separated, in the order they were picked.
        assertEquals("in the order picked", "Ann Lee, Cy Stone", selection(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());

        screen.findViewById(R.id.btn_finish_selection).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result holds one bundle with separate parcel arrays for contacts on and off the
        // network.
        Bundle payload = shadowOf(screen).getResultIntent().getBundleExtra("extra_group_addressing_payload");
        assertEquals("Ann Lee", names(payload.getParcelableArray("extra_group_addressing_on_net_contact_list")));
        assertEquals("Cy Stone", names(payload.getParcelableArray("extra_group_addressing_off_net_contact_list")));
    }

    @Test
    public void aContactPickedFromAFilterClearsTheFilter() throws Exception {
        CoreGroupCreateScreen screen = open(CoreGroupCreateScreen.class, new Intent(), 3);
        // Typing "bob" narrows the list to a single row.
        screen.inputField.setText("bob");
        awaitRows(screen, 1);

        pick(screen, 0);

        // After the pick, the field is emptied and the list returns to all three rows, while Bob
        // stays selected.
        assertEquals("", screen.inputField.getText().toString());
        awaitRows(screen, 3);
        assertEquals("Bob Stone", selection(screen));
    }

    /** Opened as a conversation's forward opens it; the tapped contact and the payload come back. */
    @Test
    public void theForwardPickerAnswersWithTheTappedContact() throws Exception {
        // Gives Bob the same network status as Ann, 2, before the picker opens.
        ContactDatabase.getInstance().updateContactAddress(2, 2, "+12015550102", "+12015550102", null, 2, "Mobile", 2, 1, 0);
        Bundle forward = new Bundle();
        forward.putBoolean("forwardedMessageRich", false);
        forward.putLong("forwardedMessageId", 5);
        Intent intent = new Intent().putExtra("bundle_payload", forward);
        // Opens a new picker for row 1 and then for row 0, so each answer is checked on a fresh
        // screen.
        for (int row = 1; row >= 0; row--) {
            CoreSelectGroupOrContactScreen screen = open(CoreSelectGroupOrContactScreen.class, intent, 3);
            pick(screen, row);

            Intent answer = shadowOf(screen).getResultIntent();
            assertEquals(row == 1 ? "Bob Stone" : "Ann Lee", answer.getStringExtra("new_message_name"));
            assertEquals(row == 1 ? "+12015550102" : "+12015550101", answer.getStringExtra("new_message_phone_number"));
            // The forward bundle passed in comes back in the answer under the same key, with its
            // message id intact.
            assertEquals(5, answer.getBundleExtra("bundle_payload").getLong("forwardedMessageId"));
            // The screen is destroyed here and the field set to null, so tearDown skips it.
            controller.pause().destroy();
            controller = null;
        }
    }

    @Test
    public void addingMembersLeavesOutTheGroupAndStopsAtTheFreePlaces() throws Exception {
        ConversationDatabase db = ConversationDatabase.getInstance().acquire();
        long thread = db.getOrCreateThread("g1", "Friends").first;
        // Makes Ann the group's only member, with her number as a typed identifier.
        db.setThreadMembers(thread, Collections.singletonList(new GroupMember(GroupMember.State.ONNET, "g1", "Ann", "Lee", 1,
                Collections.singletonList(new TypedIdentifier("pn", "+12015550101")), null)));
        // available_contacts_position is 1 here, and the test expects only one pick to be
        // accepted; the second pick brings up the max-users dialog instead.
        Intent intent = new Intent().putExtra("group_id", "g1").putExtra("thread_id", thread).putExtra("available_contacts_position", 1);
        // Two rows: Ann, already a member, is left out of the list.
        CoreAddGroupMembersScreen screen = open(CoreAddGroupMembersScreen.class, intent, 2);

        // With Ann left out, row 0 is Bob and row 1 is Cy; only the pick of Bob is kept.
        pick(screen, 0);
        pick(screen, 1);

        assertEquals("Bob Stone", selection(screen));
        // On this screen, the finish button shows the add string.
        assertEquals(screen.getString(R.string.add), ((TextView) screen.findViewById(R.id.btn_finish_selection)).getText().toString());
        // Idles the looper so the dialog fragment's transaction commits before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dialog_error_max_users_selected"));
    }

    /** With no server to answer, the spinner of the invite to a new member goes and the network alert tells why. */
    @Test
    public void aFailedInviteToANewMemberClosesTheSpinnerAndSaysWhy() throws Exception {
        // Binding to port 0 takes a free port; leaving the try closes the socket, so nothing
        // listens there and connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SettingsStore.getInstance().setApiHost(InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        long thread = ConversationDatabase.getInstance().acquire().getOrCreateThread("g1", "Friends").first;
        // With five free places, the single pick goes through to the invite.
        Intent intent = new Intent().putExtra("group_id", "g1").putExtra("thread_id", thread).putExtra("available_contacts_position", 5);
        // Three rows: this group has no stored members, so every contact is listed.
        CoreAddGroupMembersScreen screen = open(CoreAddGroupMembersScreen.class, intent, 3);
        // Picks the middle row, Bob.
        pick(screen, 1);
        screen.findViewById(R.id.btn_finish_selection).performClick();
        // Polls for up to about three seconds until the network error fragment appears.
        for (int i = 0; i < 300 && screen.getSupportFragmentManager().findFragmentByTag("network_error") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("network_error"));
        // The progress dialog must be gone once the error is shown.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("invite_progress_dialog"));
    }
}
