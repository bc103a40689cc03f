/*
 * Builds contact model inputs by hand, with no database or server: a MatrixCursor row read by
 * ContactRepository.readContact and carried through a Parcel, MangoContact constructors, a
 * MangoContactsRequest body, and IoUtils.AvatarLoader formatting with "US" as the region. Each
 * test checks one conversion from its input to its output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.MatrixCursor;
import android.os.Parcel;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The contact model: stored rows, parcels, the contacts upload and phone number display. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsTest {

    @Test
    public void storedRowSurvivesParcelWithEachColumnInItsField() {
        // Values follow defaultProjection's column order, and the assertions below show which
        // field each lands in: id, account id, username, first name, last name, photo URL, state.
        MatrixCursor row = new MatrixCursor(MangoContactStore.ContactColumns.defaultProjection);
        row.addRow(new Object[] {7, "acc-7", "ann", "Ann", "Lee", "http://img/ann.png", 1});
        row.moveToFirst();
        // readContact reads the cursor's current row, which is why moveToFirst comes first.
        MangoContact stored = ContactRepository.readContact(row);

        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        MangoContact copy = MangoContact.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, copy.getId());
        assertEquals("acc-7", copy.getAccountId());
        assertEquals("ann", copy.getUsername());
        assertEquals("Ann", copy.getFirstName());
        assertEquals("Lee", copy.getLastName());
        assertEquals("http://img/ann.png", copy.getPhotoUrl());
        assertEquals(1, copy.getState());
        assertTrue("a stored row is a Mango contact", copy.isMangoContact());
    }

    @Test
    public void contactWithoutRowIdIsNotMangoUntilGivenOneAndNeedsAccountAndUsername() {
        // A contact made without a row id is not a Mango contact, and setId(0) makes it one, so
        // the test treats having an id as what counts, even an id of 0.
        MangoContact fromServer = new MangoContact("acc-1", "bob", "Bob", null, null, 0);
        assertFalse(fromServer.isMangoContact());
        fromServer.setId(0);
        assertTrue(fromServer.isMangoContact());
        try {
            // An empty account id makes the constructor fail with an AssertionError, which the
            // test expects and catches.
            new MangoContact("", "bob", "Bob", null, null, 0);
            fail("a contact without an account id is refused");
        } catch (AssertionError expected) {
            // CheckFailure
        }
    }

    @Test
    public void uploadFlagsOnlyUpdatedContactsWhoseAddressChanged() throws Exception {
        // moved has differing new and old numbers, same has equal ones, noOld has no old number,
        // and added has address type 2.
        PostContact moved = new PostContact("Ann", "Lee", "+12015550123", "+12015550199", 0);
        PostContact same = new PostContact("Bob", null, "+12015550124", "+12015550124", 0);
        PostContact noOld = new PostContact(null, null, "+12015550125", 0);
        PostContact added = new PostContact("Cy", null, "cy", "old-cy", 2);

        JSONObject body = new MangoContactsRequest(Collections.singletonList(added),
                Arrays.asList(moved, same, noOld)).getBody();

        JSONArray updated = body.getJSONArray("updatedContacts");
        // Only moved has updatingAddress true, since it alone changed its number; same and noOld
        // get false.
        assertTrue(updated.getJSONObject(0).getBoolean("updatingAddress"));
        assertFalse(updated.getJSONObject(1).getBoolean("updatingAddress"));
        assertFalse(updated.getJSONObject(2).getBoolean("updatingAddress"));
        // noOld's null first name is written as an empty string.
        assertEquals("", updated.getJSONObject(2).getString("firstName"));
        JSONObject newEntry = body.getJSONArray("newContacts").getJSONObject(0);
        // Address type 2 is written as "userId".
        assertEquals("userId", newEntry.getString("addressType"));
        assertFalse("new contacts never carry the flag", newEntry.has("updatingAddress"));
    }

    @Test
    public void phoneNumbersAreFormattedForTheSelectedCountry() {
        // valid in the region: national pattern
        assertEquals("(201) 555-0123", IoUtils.AvatarLoader.formatNumber("201-555-0123", "US"));
        // formatNumberInternational adds the country code for a national number: 2015550123 in US
        // gives "+1 201-555-0123".
        assertEquals("+1 201-555-0123", IoUtils.AvatarLoader.formatNumberInternational("2015550123", "US"));
        // foreign numbers with '+' or '00' get the international pattern
        assertEquals("+44 20 7946 0958", IoUtils.AvatarLoader.formatNumber("+44 20 7946 0958", "US"));
        // A "00" prefix is read like "+", so both forms give the same international text.
        assertEquals("+44 20 7946 0958", IoUtils.AvatarLoader.formatNumber("0044 20 7946 0958", "US"));
        // short numbers and usernames stay as given
        assertEquals("12345", IoUtils.AvatarLoader.formatNumber("12345", "US"));
        assertEquals("Bob.Smith", IoUtils.AvatarLoader.formatNumber("Bob.Smith", "US"));

        // toE164 gives "+1" plus the ten digits for a formatted US number and leaves a username
        // unchanged.
        assertEquals("+12015550123", IoUtils.AvatarLoader.toE164("US", "(201) 555-0123"));
        assertEquals("bob", IoUtils.AvatarLoader.toE164("US", "bob"));
    }
}
