/*
 * Supplies the contact-address hooks of ListSynchronizer. loadNativeItems reads visible phone and
 * email rows from the device contacts provider, and loadStoredItems reads the stored list. The two
 * comparators, needsUpdate and needsLocalUpdate tell the base class how to pair items and when a
 * pair differs. The save, update, delete and local-update hooks write their lists through
 * DbQueries, ConversationContactQueries and ContactDatabase. Display labels come from a static
 * table built once in the static initializer, keyed by phone-or-email and provider type.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps device contacts' phone numbers and email addresses in step with the locally stored
 * addresses through the ListSynchronizer hooks. Phones and emails share one list and are told apart by
 * address type 0 or 1.
 */
public class ContactSyncTask extends ListSynchronizer<PhoneBookAddress> {

    /**
     * Label table filled by the static block below; each key pairs isPhone with a provider type
     * constant, and each value holds whether a custom label may override plus a string resource
     * id.
     */
    private static HashMap<PhoneTypeKey, PhoneTypeLabel> phoneTypeMap = new HashMap<PhoneTypeKey, PhoneTypeLabel>();

    /**
     * Sorts the native phone rows for duplicate removal and is also given to the base class as the
     * fallback comparator.
     */
    private Comparator<PhoneBookAddress> sortOrderComparator = new SortOrderComparator(this);

    /**
     * Given to the base class as the primary comparator.
     */
    private Comparator<PhoneBookAddress> indexComparator = new IndexComparator(this);

    protected ContactSyncTask(CancelChecker cancelChecker) {
        super(cancelChecker);
    }

    @Override
    protected boolean needsLocalUpdate(PhoneBookAddress localItem, PhoneBookAddress nativeIem) {
        return !TextUtils.equals(localItem.getRawAddress(), nativeIem.getRawAddress()) ||
                !TextUtils.equals(localItem.getAddressE164(), nativeIem.getAddressE164()) ||
                !objectsEqual(localItem.getAddressType(), nativeIem.getAddressType());
    }

    /**
     * Null-tolerant equality: null equals only null, otherwise o1.equals decides.
     */
    private boolean objectsEqual(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    @Override
    protected boolean needsUpdate(PhoneBookAddress localItem, PhoneBookAddress nativeItem) {
        return localItem.getId() != nativeItem.getId() ||
                localItem.getVersion() != nativeItem.getVersion();
    }

    @Override
    protected String itemTypeName() {
        return "CONTACT_ADDRESS";
    }

    @Override
    protected Comparator<PhoneBookAddress> fallbackComparator() {
        return sortOrderComparator;
    }

    @Override
    protected Comparator<PhoneBookAddress> primaryComparator() {
        return indexComparator;
    }

    @Override
    protected void onMatched(PhoneBookAddress localItem, PhoneBookAddress nativeItem) {
        localItem.setAddressE164(nativeItem.getAddressE164());
    }

    @Override
    protected List<PhoneBookAddress> loadNativeItems() {
        List<PhoneBookAddress> contactAddresses = new ArrayList<PhoneBookAddress>();

        // Only rows with IN_VISIBLE_GROUP equal to 1 are read; a null cursor yields no phone
        // entries without an error.
        Cursor cursor = CoreApplication.getCoreInstance().getContentResolver()
                .query(CommonDataKinds.Phone.CONTENT_URI, ContactDataColumns.ContactDataFullColumns.PROJECTION, CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1", null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 3 holds the raw number, and rows failing the phone number check are
                // dropped before any address is built.
                if (IoUtils.AvatarLoader.isValidPhoneNumber(cursor.getString(3))) {
                    PhoneBookAddress address = new PhoneBookAddress();
                    fillFromCursor(true, address, cursor);
                    contactAddresses.add(address);
                }
            }
            cursor.close();
        }

        // remove duplicates
        Collections.sort(contactAddresses, sortOrderComparator);
        // Sorting first puts equal entries next to each other, so one pass comparing each entry
        // with the one before it removes all but the first of each run; for example A, A, B
        // becomes A, B.
        Iterator<PhoneBookAddress> addressIterator = contactAddresses.iterator();
        PhoneBookAddress prev = null;
        while (addressIterator.hasNext()) {
            PhoneBookAddress address = addressIterator.next();
            if (prev != null && sortOrderComparator.compare(prev, address) == 0) {
                addressIterator.remove();
            }
            prev = address;
        }

        // Emails are appended after the duplicate pass, so they are neither sorted nor
        // deduplicated; the same visible-group filter applies.
        cursor = CoreApplication.getCoreInstance().getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, ContactDataColumns.ContactDataDetailColumns.PROJECTION, CommonDataKinds.Email.IN_VISIBLE_GROUP + "=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only an empty column 3 is skipped; emails get no format check like the phone
                // number check.
                if (!TextUtils.isEmpty(cursor.getString(3))) {
                    PhoneBookAddress address = new PhoneBookAddress();
                    fillFromCursor(false, address, cursor);
                    contactAddresses.add(address);
                }
            }
            cursor.close();
        }

        return contactAddresses;
    }

    @Override
    protected List<PhoneBookAddress> loadStoredItems() {
        return DbQueries.getAllConversations();
    }

    @Override
    protected void saveNewItems(List<PhoneBookAddress> items) {
        DbQueries.insertAllAddresses(items);
    }

    @Override
    protected void updateLocalItems(List<PhoneBookAddress> addressesToUpdate) {
        // An empty list opens nothing. Otherwise every row is updated inside one transaction, and
        // the database is closed in finally even when the update throws.
        if (addressesToUpdate.size() > 0) {
            final List<PhoneBookAddress> addresses = addressesToUpdate;
            final ContactDatabase mContactDatabase = ContactDatabase.getInstance();
            try {
                mContactDatabase.beginTransaction();
                mContactDatabase.runInTransaction(new ContactDatabase.Transaction() {

                    @Override
                    public void execure() {
                        for (PhoneBookAddress item : addresses) {
                            ContentValues contentValues = new ContentValues();
                            // Each row whose PHONE_ID equals the item id receives the item's E164
                            // address in the DISPLAY_NAME column and its address type.
                            contentValues.put(Conversations.DISPLAY_NAME, item.getAddressE164());
                            contentValues.put(Conversations.KEY_ADDRESS_TYPE, item.getAddressType());
                            mContactDatabase.update(Conversations.TABLE_NAME, contentValues,
                                    Conversations.PHONE_ID + "=" + item.getId(), null);
                        }
                    }

                });
            } finally {
                IoUtils.DbUtils.close(mContactDatabase);
            }
        }
    }

    @Override
    protected void updateItems(List<PhoneBookAddress> addressesToSave) {
        // For a non-empty list, phoneIds are fetched before insertConversations runs, and that
        // same list then drives both the cache-entry insert for checked PHONE contacts and
        // syncContacts.
        if (addressesToSave.size() > 0) {
            List<String> phoneIds = DbQueries.getNamesForConversations(addressesToSave);
            DbQueries.insertConversations(addressesToSave);
            DbQueries.insertCacheEntries(
                    ConversationContactQueries.queryCheckedAddresses(phoneIds, ContactFactory.ContactType.PHONE));
            ConversationContactQueries.syncContacts(phoneIds, ContactFactory.ContactType.PHONE);
        }
    }

    @Override
    protected void deleteItems(List<PhoneBookAddress> itemsToDelete) {
        // Writes the items with status 4 first, then runs updateConversations on the same list.
        DbQueries.insertConversationsWithStatus(itemsToDelete, 4);
        DbQueries.updateConversations(itemsToDelete);
    }

    /**
     * Column order both projections must follow: 0 id, 1 contact id, 2 version, 3 raw address, 4
     * label type, 5 custom label. Network status keeps the 0 of a new address.
     */
    private static void fillFromCursor(boolean isPhone, PhoneBookAddress address, Cursor cursor) {
        address.setId(cursor.getInt(0));
        address.setContactId(cursor.getInt(1));
        address.setVersion(cursor.getInt(2));
        address.setRawAddress(cursor.getString(3));
        address.setLabelType(cursor.getInt(4));
        address.setLabelName(labelFor(isPhone, address.getLabelType(), cursor.getString(5)));
        // 0 marks a phone and 1 an email, the values needsLocalUpdate compares.
        address.setAddressType(isPhone ? 0 : 1);
        // Phones are converted to E164 with the profile's country code; emails keep their raw
        // address as the E164 value.
        address.setAddressE164(isPhone ?
                IoUtils.AvatarLoader.toE164(ProfileManager.getInstance().getProfile().getCountryCode(),
                        address.getRawAddress()) : address.getRawAddress());
    }

    static {
        // Emails reuse the phone label resources; in both groups only the CUSTOM entry lets a
        // contact's own label replace the resource string.
        phoneTypeMap.put(new PhoneTypeKey(false, CommonDataKinds.Email.TYPE_HOME), new PhoneTypeLabel(false, R.string.phoneTypeHome));
        phoneTypeMap.put(new PhoneTypeKey(false, CommonDataKinds.Email.TYPE_MOBILE), new PhoneTypeLabel(false, R.string.phoneTypeMobile));
        phoneTypeMap.put(new PhoneTypeKey(false, CommonDataKinds.Email.TYPE_WORK), new PhoneTypeLabel(false, R.string.phoneTypeWork));
        phoneTypeMap.put(new PhoneTypeKey(false, CommonDataKinds.Email.TYPE_OTHER), new PhoneTypeLabel(false, R.string.phoneTypeOther));
        phoneTypeMap.put(new PhoneTypeKey(false, CommonDataKinds.Email.TYPE_CUSTOM), new PhoneTypeLabel(true, R.string.phoneTypeCustom));

        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_HOME), new PhoneTypeLabel(false, R.string.phoneTypeHome));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_MOBILE), new PhoneTypeLabel(false, R.string.phoneTypeMobile));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_WORK), new PhoneTypeLabel(false, R.string.phoneTypeWork));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_FAX_WORK), new PhoneTypeLabel(false, R.string.phoneTypeFaxWork));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_FAX_HOME), new PhoneTypeLabel(false, R.string.phoneTypeFaxHome));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_PAGER), new PhoneTypeLabel(false, R.string.phoneTypePager));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_OTHER), new PhoneTypeLabel(false, R.string.phoneTypeOther));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_CALLBACK), new PhoneTypeLabel(false, R.string.phoneTypeCallback));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_CAR), new PhoneTypeLabel(false, R.string.phoneTypeCar));
        // COMPANY_MAIN and MAIN share the phoneTypeMain label.
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_COMPANY_MAIN), new PhoneTypeLabel(false, R.string.phoneTypeMain));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_ISDN), new PhoneTypeLabel(false, R.string.phoneTypeIsdn));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_MAIN), new PhoneTypeLabel(false, R.string.phoneTypeMain));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_OTHER_FAX), new PhoneTypeLabel(false, R.string.phoneTypeOtherFax));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_RADIO), new PhoneTypeLabel(false, R.string.phoneTypeRadio));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_TELEX), new PhoneTypeLabel(false, R.string.phoneTypeTelex));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_TTY_TDD), new PhoneTypeLabel(false, R.string.phoneTypeTtyTdd));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_WORK_MOBILE), new PhoneTypeLabel(false, R.string.phoneTypeWorkMobile));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_WORK_PAGER), new PhoneTypeLabel(false, R.string.phoneTypeWorkPager));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_ASSISTANT), new PhoneTypeLabel(false, R.string.phoneTypeAssistant));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_MMS), new PhoneTypeLabel(false, R.string.phoneTypeMms));
        phoneTypeMap.put(new PhoneTypeKey(true, CommonDataKinds.Phone.TYPE_CUSTOM), new PhoneTypeLabel(true, R.string.phoneTypeCustom));
    }

    /**
     * A type pair missing from the table falls back to the custom-type resource string. A known
     * pair uses the contact's custom label only when its entry allows it and the label is
     * non-empty, otherwise its resource string. The result is lowercased with Locale.US; for
     * example, a phone TYPE_CUSTOM with the label Office Desk becomes office desk.
     */
    private static String labelFor(boolean isPhone, int type, String customLabel) {
        PhoneTypeKey k = new PhoneTypeKey(isPhone, type);
        String label;
        if (!phoneTypeMap.containsKey(k)) {
            label = CoreApplication.getCoreInstance().getString(R.string.phoneTypeCustom);
        } else {
            PhoneTypeLabel v = phoneTypeMap.get(k);
            if (v.useCustomLabel() && !TextUtils.isEmpty(customLabel)) {
                label = customLabel;
            } else {
                label = CoreApplication.getCoreInstance().getString(v.getLabelResId());
            }
        }
        return label.toLowerCase(Locale.US);
    }

    /**
     * Pair supplies equals and hashCode over both values, which the HashMap lookups in labelFor
     * rely on.
     */
    static class PhoneTypeKey extends Pair<Boolean, Integer> {
        public PhoneTypeKey(Boolean isPhone, Integer phoneType) {
            super(isPhone, phoneType);
        }
    }

    /**
     * first holds whether a custom label may override the resource, second holds the string
     * resource id.
     */
    static class PhoneTypeLabel extends Pair<Boolean, Integer> {
        public PhoneTypeLabel(Boolean useCustomLabel, Integer labelResId) {
            super(useCustomLabel, labelResId);
        }

        public Boolean useCustomLabel() {
            return first;
        }

        public Integer getLabelResId() {
            return second;
        }
    }
}
