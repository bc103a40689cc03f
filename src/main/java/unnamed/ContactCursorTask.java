/*
 * Runs on a background thread to turn one or more lists of contacts into an in-memory cursor. Each
 * contact's id is refreshed from the contact store by username, and only contacts not flagged as
 * Mango get a row in the default projection.
 */
package unnamed;

import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

/**
 * Builds a cursor from the given contact lists, leaving out Mango contacts.
 */
public class ContactCursorTask extends AsyncTask<List<MangoContact>, Void, MatrixCursor> {

    @Override
    protected MatrixCursor doInBackground(List<MangoContact>... listCollection) {
        return buildContactCursor(listCollection);
    }

    /**
     * Every contact in every list has its id overwritten by the store lookup, including contacts
     * later left out of the cursor, so callers see the changed objects. Empty lists yield an empty
     * cursor.
     */
    protected MatrixCursor buildContactCursor(List<MangoContact>... listCollection) {

        MangoContactStore contactStore = MangoContactStore.getInstance();
        MatrixCursor cursor = new MatrixCursor(MangoContactStore.ContactColumns.defaultProjection);

        try {
            contactStore.open();

            for (List<MangoContact> contacts : listCollection) {
                for (MangoContact c : contacts) {

                    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(c.getUsername()), "Mango Contacts must have user name");

                    c.setId(contactStore.findIdByUsername(c.getUsername()));

                    if (!c.isMangoContact()) {
                        // The row values are positional, so their order has to line up with the
                        // columns passed to the MatrixCursor constructor.
                        cursor.addRow(new Object[]{
                                c.getId(),
                                c.getAccountId(),
                                c.getUsername(),
                                c.getFirstName(),
                                c.getLastName(),
                                c.getPhotoUrl(),
                                c.getState()
                        });
                    }
                }
            }
        } finally {
            // Closing in finally releases the store even when a lookup throws. The cursor stays
            // usable afterwards because it keeps its own row data.
            IoUtils.DbUtils.close(contactStore);
        }

        return cursor;
    }

}
