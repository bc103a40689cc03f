/*
 * Supplies a ListSynchronizer with contact-name rows. The native list is read from the Android
 * contacts provider, the stored list from DbQueries, and each write hook passes its list back to
 * DbQueries. needsUpdate is true when the two versions differ. needsLocalUpdate is true when the
 * first or last name differs, unless the incoming item has state 1. One ByIdComparator instance
 * serves as both the primary and the fallback ordering.
 */
package unnamed;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactSortedList extends ListSynchronizer<ContactName> {

    private Comparator<ContactName> nameComparator = new ByIdComparator(this);

    @Override
    protected boolean needsLocalUpdate(ContactName oldItem, ContactName newItem) {
        return compareContents(oldItem, newItem);
    }

    @Override
    protected boolean needsUpdate(ContactName oldItem, ContactName newItem) {
        return compareIds(oldItem, newItem);
    }

    protected ContactSortedList(CancelChecker cancelChecker) {
        super(cancelChecker);
    }

    @Override
    protected List<ContactName> loadNativeItems() {
        // Selects only data rows in visible groups whose MIME type is the structured name, so each
        // item comes from a name row. The column order of PROJECTION must match indexes 0 to 4
        // read below.
        Cursor nativeContacts = CoreApplication.getCoreInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                ContactDataColumns.ContactDataSummaryColumns.PROJECTION,
                ContactsContract.Data.IN_VISIBLE_GROUP
                        + "=1 AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        + "'", null, null);
        List<ContactName> nativeContactsSummary = new ArrayList<>();
        // A null cursor gives an empty list rather than an error.
        if (nativeContacts != null) {
            while (nativeContacts.moveToNext()) {
                // Columns 0 to 4 map in order onto the constructor arguments, and the last
                // argument is always 0.
                ContactName newRawContact = new ContactName(nativeContacts.getInt(0), nativeContacts.getInt(1), nativeContacts.getString(2),
                        nativeContacts.getString(3), nativeContacts.getInt(4), 0);
                nativeContactsSummary.add(newRawContact);
            }
            nativeContacts.close();
        }
        return nativeContactsSummary;
    }

    @Override
    protected List<ContactName> loadStoredItems() {
        return DbQueries.getAllContacts();
    }

    @Override
    protected void saveNewItems(List<ContactName> localContacts) {
        DbQueries.replaceContacts(localContacts);
    }

    @Override
    protected void updateLocalItems(List<ContactName> itemsToBeUpdated) {
        DbQueries.insertContactsWithFlag(itemsToBeUpdated, false);
    }

    @Override
    protected void updateItems(List<ContactName> itemsToBeInserted) {
        DbQueries.insertContacts(itemsToBeInserted);
    }

    @Override
    protected void deleteItems(List<ContactName> itemsToBeDeletedInDB) {
        // Items being deleted are first written with status 4 and then passed to updateContacts,
        // in that order.
        DbQueries.insertContactsWithStatus(itemsToBeDeletedInDB, 4);
        DbQueries.updateContacts(itemsToBeDeletedInDB);
    }

    protected boolean compareContents(ContactName localContact, ContactName contact) {
        // An incoming item with state 1 never counts as changed, whatever its names.
        // TextUtils.equals treats two null names as equal.
        if (contact.getState() == 1) {
            return false;
        }
        return !TextUtils.equals(localContact.getFirstName(), contact.getFirstName()) ||
                !TextUtils.equals(localContact.getLastName(), contact.getLastName());
    }

    protected boolean compareIds(ContactName localItem, ContactName itemToSync) {
        // For example, versions 3 and 4 give true; equal versions give false even if the names
        // differ.
        return localItem.getVersion() != itemToSync.getVersion();
    }

    @Override
    protected String itemTypeName() {
        return "CONTACT_NAME";
    }


    @Override
    protected Comparator<ContactName> fallbackComparator() {
        return nameComparator;
    }

    @Override
    protected Comparator<ContactName> primaryComparator() {
        return nameComparator;
    }

}
