/*
 * Exercises the new-message addressing screen with contacts held by the app and, in two tests,
 * with a fake phone address book. setUp stores two app contacts through a support helper that also
 * hands back the conversation database. open and awaitRows wait until the list, minus its footers,
 * holds the expected count, because loading and filtering finish asynchronously. names reads the
 * visible contact names, pick clicks a visible row, and done and avatars read the button and the
 * strip of picked contacts. syncAddressBookLoggedIn registers AddressBook as the contacts provider
 * and restarts the service so that its first sync reads it.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import unnamed.AppSettings;
import unnamed.ContactRepository;
import unnamed.ConversationDatabase;
import unnamed.CoreService;
import unnamed.GroupMember;
import unnamed.LoginMode;
import unnamed.MangoContact;
import unnamed.ProfileManager;
import unnamed.TypedIdentifier;

/**
 * New message: the app's contacts and the phone's address book are listed and filtered; one pick
 * opens a chat, several a group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnifiedMangoAddressingScreenTest {
    /**
     * Used to seed group threads and to check which thread a pick created or did not create.
     */
    private ConversationDatabase db;

    @Before
    public void setUp() {
        db = ScreenTestSupport.start();
        ContactRepository.addContacts(Arrays.asList(new MangoContact("a1", "ann", "Ann", "Lee", null, 0),
                new MangoContact("b2", "bob", "Bob", "Stone", null, 0)));
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    private static ListView list(Activity screen) {
        // Without measure and layout the list has no child views, so names and pick would find
        // nothing; this fixed size decides how many rows become children.
        ListView list = (ListView) screen.findViewById(R.id.lv_addresses);
        // laid out so the rows the user would see exist as children
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void awaitRows(Activity screen, int rows) {
        // The adapter count includes footer views, so they are subtracted; the list is looked up
        // and laid out again on every poll.
        ScreenTestSupport.idleUntil(() -> list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount() == rows);
    }

    private static UnifiedMangoAddressingScreen open(Intent intent, int rows) {
        UnifiedMangoAddressingScreen screen = ScreenTestSupport.open(UnifiedMangoAddressingScreen.class, intent);
        awaitRows(screen, rows);
        return screen;
    }

    private static List<String> names(Activity screen) {
        ListView list = list(screen);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name);
            // Only rows with a contact name view are counted, so rows without one, such as the
            // footer, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void pick(Activity screen, int row) {
        ListView list = list(screen);
        // Passes the child view and the adapter id for the same position, so row must be the index
        // of a visible child, which after layout starts at position 0.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    private static TextView done(Activity screen) {
        return (TextView) screen.findViewById(R.id.done_create_group_button);
    }

    private static int avatars(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.avatar_container)).getChildCount();
    }

    @Test
    public void storedContactsAreListedAndTheSearchBoxFiltersThem() {
        // Two rows: the two contacts stored in setUp, in that order.
        UnifiedMangoAddressingScreen screen = open(new Intent(), 2);
        assertEquals("[Ann Lee, Bob Stone]", names(screen).toString());

        ((TextView) screen.findViewById(R.id.search_filter)).setText("St");
        // Filtering is asynchronous, so the test waits for the count to drop to one before it
        // reads names; the text matches only the second contact's last name.
        awaitRows(screen, 1);
        assertEquals("[Bob Stone]", names(screen).toString());
    }

    @Test
    public void aSearchTheServerCannotAnswerShowsTheErrorUnderTheList() {
        UnifiedMangoAddressingScreen screen = open(new Intent(), 2);

        ((TextView) screen.findViewById(R.id.search_filter)).setText("zed");
        TextView error = (TextView) screen.findViewById(R.id.contact_search_error_text_view);
        // The filter matches no stored contact; the wait ends as soon as the error view has any
        // text.
        ScreenTestSupport.idleUntil(() -> error.getText().length() > 0);

        assertEquals(screen.getString(R.string.error_server_unreachable_mango_contact_search), error.getText().toString());
        // The error sits in the footer area, so its container must be visible as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.footer_view_container).getVisibility());
    }

    @Test
    public void pickingOneContactStartsTheConversationWithThem() {
        UnifiedMangoAddressingScreen screen = open(new Intent(), 2);
        pick(screen, 0);
        // A second tap on the same row drops the pick, leaving no avatars and hiding the done
        // button.
        pick(screen, 0);
        assertEquals("a second tap drops the pick", 0, avatars(screen));
        assertEquals(View.GONE, done(screen).getVisibility());
        pick(screen, 0);
        assertEquals(1, avatars(screen));
        // With one pick the button reads done; with two it reads continue, as the next test
        // checks.
        assertEquals(screen.getString(R.string.done), done(screen).getText().toString());

        done(screen).performClick();
        // The conversation is opened asynchronously, and the screen finishes once it has set the
        // result.
        ScreenTestSupport.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The thread id returned must be the one now stored for the picked contact's user name.
        assertEquals(db.getThreadIdByAddress("ann"), result.getLongExtra("new_message_thread_id", -1));
        assertEquals("ann", result.getStringExtra("extra_user_name"));
        assertEquals("Ann Lee", result.getStringExtra("new_message_name"));
        assertTrue(result.getBundleExtra("extra_optional_bundle").getBoolean("extra_is_on_net"));
    }

    @Test
    public void severalPicksCreateAGroupAndAFailedCreationKeepsTheScreen() {
        UnifiedMangoAddressingScreen screen = open(new Intent(), 2);
        pick(screen, 0);
        pick(screen, 1);
        assertEquals(screen.getString(R.string.button_continue), done(screen).getText().toString());
        assertEquals(2, avatars(screen));

        done(screen).performClick();
        // Waits until the creation dialog is gone, meaning the attempt has ended; it fails here,
        // so the screen stays open and no thread exists for the first contact.
        ScreenTestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_create_group") == null);

        assertFalse(screen.isFinishing());
        assertEquals(ConversationDatabase.NOT_FOUND_ID, db.getThreadIdByAddress("ann"));
    }

    @Test
    public void addingToAGroupLeavesItsMembersOutAndFinishesOnceTheAddIsSent() throws Exception {
        // first is the thread id from the returned pair.
        long thread = db.getOrCreateThread("g1", "Friends").first;
        // Makes the first stored contact a member of the group, so the list opened for this group
        // shows only the other contact, hence the expected count of 1.
        db.setThreadMembers(thread, Collections.singletonList(new GroupMember(GroupMember.State.ONNET, "g1", "Ann", "Lee", 1,
                Collections.singletonList(new TypedIdentifier("un", "ann")), null)));
        // The group and thread extras put the screen into add-to-group mode.
        UnifiedMangoAddressingScreen screen = open(new Intent().putExtra("group_id", "g1").putExtra("thread_id", thread), 1);
        assertEquals("[Bob Stone]", names(screen).toString());

        pick(screen, 0);
        assertEquals(screen.getString(R.string.add_to_group), done(screen).getText().toString());
        done(screen).performClick();
        // The screen finishes with OK once the add request has been sent.
        ScreenTestSupport.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The phone's address book: a name row and a phone row for each of two contacts. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor is built on the caller's projection, so each row's values have to match
            // the requested columns in order; any other uri gets an empty cursor.
            MatrixCursor rows = new MatrixCursor(columns);
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                rows.addRow(new Object[] {11, 1, "Nora", "Quill", 1});
                rows.addRow(new Object[] {12, 2, "Theo", "Brandt", 1});
            } else if (uri.equals(Phone.CONTENT_URI)) {
                rows.addRow(new Object[] {21, 1, 1, "415 555-0134", Phone.TYPE_MOBILE, null});
                rows.addRow(new Object[] {22, 2, 1, "+1 212 555 0188", Phone.TYPE_WORK, null});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready; it keeps no state.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // These tests only read from this provider, so writes change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A logged-in start with the address book above: the service starts and its first sync ends. */
    private static void syncAddressBookLoggedIn() {
        // Registered under the contacts authority so the app's address book queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook());
        ProfileManager.getInstance().setCredentials("pin", "user", true);
        ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
        // The service is restarted after the credentials are set, so its start sees a logged-in
        // user and runs the first contact sync.
        CoreService.destroy();
        CoreService.init();
        // Blocks until the first sync is flagged done, so the screen opened next can list the
        // synced contacts.
        ScreenTestSupport.idleUntil(AppSettings.ContactSync::isInitialSyncDone);
    }

    @Test
    public void aLoggedInStartReadsTheAddressBookAndListsItsContactsByName() {
        syncAddressBookLoggedIn();

        UnifiedMangoAddressingScreen screen = ScreenTestSupport.open(UnifiedMangoAddressingScreen.class, new Intent());
        // containsAll is used because the app contacts stored in setUp may be listed as well.
        ScreenTestSupport.idleUntil(() -> names(screen).containsAll(Arrays.asList("Nora Quill", "Theo Brandt")));
    }

    @Test
    public void anOffNetPickAnsweredWithTheInviteIsNoLongerSelected() {
        syncAddressBookLoggedIn();

        UnifiedMangoAddressingScreen screen = ScreenTestSupport.open(UnifiedMangoAddressingScreen.class, new Intent()
                .putExtra("extra_offnet_invite", true).putExtra("extra_offnet_invite_string", R.string.offnet_invite_dialog_music));
        ScreenTestSupport.idleUntil(() -> names(screen).contains("Nora Quill"));
        // indexOf gives the child index, which pick uses as the list position.
        pick(screen, names(screen).indexOf("Nora Quill"));
        assertEquals(1, avatars(screen));

        done(screen).performClick();
        // Done on this address book contact shows the invite dialog instead of opening a chat.
        ScreenTestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_invite_offnet") != null);

        // a second tap on done would find no one to start the chat with
        assertEquals(0, avatars(screen));
        // Once the invite has been answered, the pick is cleared and the done button is hidden
        // again.
        assertEquals(View.GONE, done(screen).getVisibility());
    }
}
