/*
 * Drives the group details screen on a group thread g1 named Friends whose members are stored in
 * setUp. open waits until both members are listed, and rename goes through the name dialog. Other
 * tests press the add, leave and member buttons or post a photo event, then check the started
 * intent, the shown text, the database or the dialogs and toasts. Requests made in these tests
 * fail, and the tests check that the failure is reported while the stored data stays as it was.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.coreui.activities.CoreGroupDetails;
import com.pop.messenger.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConversationDatabase;
import unnamed.EventBus;
import unnamed.GroupMember;
import unnamed.PhotoMedia;
import unnamed.SettingsStore;
import unnamed.ThreadInfo;
import unnamed.TypedIdentifier;

/** Group details: the stored members and name are shown; add, rename and leave act on the group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangoGroupDetailsScreenTest {
    private ConversationDatabase db;
    /**
     * Id of the g1 thread, created fresh in setUp and passed to the screen as an extra.
     */
    private long thread;

    @Before
    public void setUp() throws Exception {
        db = ScreenTestSupport.start();
        thread = db.getOrCreateThread("g1", "Friends").first;
        // Two on-network members; the screen's count and list rows are derived from this stored
        // list.
        db.setThreadMembers(thread, Arrays.asList(member("Ann", "Lee", "ann"), member("Bob", "Stone", "bob")));
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    /**
     * Each member carries a single identifier of type un holding the username.
     */
    private static GroupMember member(String first, String last, String username) {
        return new GroupMember(GroupMember.State.ONNET, "g1", first, last, 1,
                Collections.singletonList(new TypedIdentifier("un", username)), null);
    }

    private MangoGroupDetailsScreen open() {
        Intent intent = new Intent().putExtra("group_id", "g1").putExtra("thread_id", thread);
        MangoGroupDetailsScreen screen = ScreenTestSupport.open(MangoGroupDetailsScreen.class, intent);
        // Members load after the screen opens, so this waits until both rows exist.
        ScreenTestSupport.idleUntil(() -> ((ListView) screen.findViewById(R.id.lv_contacts)).getAdapter().getCount() == 2);
        return screen;
    }

    private static TextView name(CoreGroupDetails screen) {
        return (TextView) screen.findViewById(R.id.tv_group_name);
    }

    /** Clicks the group name, types into the rename dialog and presses OK. */
    private static void rename(CoreGroupDetails screen, String typed) {
        name(screen).performClick();
        // The rename dialog is a DialogFragment tagged group_name that appears only after the main
        // looper runs.
        ScreenTestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("group_name") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("group_name")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_field_primary)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle lets the positive button's handling and any resulting dialog or toast run.
        ScreenTestSupport.idleUntil(() -> true);
    }

    @Test
    public void theGroupsNameAndMembersAreShown() {
        MangoGroupDetailsScreen screen = open();

        assertEquals("Friends", name(screen).getText().toString());
        // The icon text is a plus sign and the member count, 2 here.
        assertEquals("+2", ((TextView) screen.findViewById(R.id.tv_group_icon)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.lv_contacts);
        // Position 1 is Bob; the row joins first and last name as Bob Stone.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_contact_address);
        assertEquals("Bob Stone", row.getText().toString());
    }

    @Test
    public void addFriendsOpensTheAddressingScreenForTheFreePlaces() {
        MangoGroupDetailsScreen screen = open();
        screen.findViewById(R.id.bt_add_friends).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnifiedMangoAddressingScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", started.getStringExtra("group_id"));
        assertEquals(thread, started.getLongExtra("thread_id", -1));
        // For this two-member group the screen passes 28 as the free places.
        assertEquals(28, started.getIntExtra("available_contacts_position", -1));
    }

    @Test
    public void aRenameIsShownButNotStoredWhileTheServerFailureIsReported() {
        MangoGroupDetailsScreen screen = open();
        // The surrounding spaces are trimmed, so Climbers is what the screen shows.
        rename(screen, "  Climbers ");

        assertEquals("Climbers", name(screen).getText().toString());
        // The save request fails, so the stored caption remains Friends and a toast reports it.
        assertEquals("Friends", db.getThreadWithMembers("g1").first.getCaption());
        assertEquals(screen.getString(R.string.error_gms_could_not_save_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheGroupsOwnIconIsStoredWhenAPhotoIsReady() {
        // The group's stored icon has a remote URL and the local path old.png.
        db.updateThreadInfo(new ThreadInfo("g1", null, new PhotoMedia("http://example.com/g1.png", "/icons/old.png")));
        open();

        // A photo with another URL must leave the stored path unchanged.
        photoReady(new PhotoMedia("http://example.com/me.png", "/icons/me.png"));
        assertEquals("/icons/old.png", db.getThreadWithMembers("g1").first.getMediaObject().getLocalPath());

        // A photo with the group's URL replaces the local path with new.png.
        photoReady(new PhotoMedia("http://example.com/g1.png", "/icons/new.png"));
        assertEquals("/icons/new.png", db.getThreadWithMembers("g1").first.getMediaObject().getLocalPath());
    }

    private static void photoReady(PhotoMedia photo) {
        Message msg = Message.obtain();
        // Event 4008 carries the photo in obj; posting it on the bus and idling once delivers it
        // to the open screen.
        msg.what = 4008;
        msg.obj = photo;
        EventBus.getInstance().post(msg);
        ScreenTestSupport.idleUntil(() -> true);
    }

    @Test
    public void aBlankNameIsRefused() {
        MangoGroupDetailsScreen screen = open();
        // A name of only spaces trims to empty, so the name stays Friends and the
        // invalid_group_name dialog is shown.
        rename(screen, "   ");

        assertEquals("Friends", name(screen).getText().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("invalid_group_name"));
    }

    @Test
    public void leavingFailsThroughTheRequestAndKeepsTheGroupOpen() {
        MangoGroupDetailsScreen screen = open();
        screen.findViewById(R.id.bt_leave_group).performClick();
        // The leave request fails asynchronously, so the test waits until a toast appears.
        ScreenTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.error_gms_could_not_leave_group), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The group thread is still found by its address, so nothing was deleted.
        assertEquals(thread, db.getGroupThreadIdByAddress("g1"));
    }

    @Test
    public void aFailedInviteToAMemberOffTheNetworkClosesTheSpinnerAndSaysWhy() throws Exception {
        // Replaces the members with Ann on the network and Cy off it, identified by a pn phone
        // number.
        db.setThreadMembers(thread, Arrays.asList(member("Ann", "Lee", "ann"), new GroupMember(GroupMember.State.OFFNET, "g1", "Cy", "Stone", 1,
                Collections.singletonList(new TypedIdentifier("pn", "+12015550103")), null)));
        // A loopback port is bound and then closed at the end of the try, so the API host points
        // at a port with no listener and the invite request fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SettingsStore.getInstance().setApiHost(InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        MangoGroupDetailsScreen screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_contacts);
        // The row order is not assumed; the off-network member's row is picked from the adapter.
        int row = GroupMember.State.OFFNET == ((GroupMember) list.getAdapter().getItem(0)).getState() ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        ScreenTestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("network_error") != null);

        // Once the network_error dialog is shown, the invite progress dialog must already be gone.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("invite_progress_dialog"));
    }
}
