/*
 * Static helpers over the ContactDatabase instance for contact names (ContactName), phone book
 * addresses (PhoneBookAddress) and lookups by E.164 number, username or id. Each method that opens
 * the database runs one query, or passes a single task to db.execute, and closes the database in a
 * finally block, so the database is closed even when a call throws. Query results are read from
 * cursors by fixed column positions, so those positions must match what the ContactDatabase query
 * methods return. Write methods only build the task and pass it the list and database; the task
 * does the writing.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import unnamed.IoUtils.DbUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class DbQueries {
    /**
     * Opens the database, runs an InsertContactsTask over the whole list, then closes the
     * database, even if the task throws.
     */
    public static void replaceContacts(List<ContactName> contacts) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new InsertContactsTask(contacts, db));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * path is matched through findLongsByQuery, which uses queryContactIdByE164. Every contact id
     * found is updated with the same userId, gid, username, displayName and keyData values.
     */
    public static void updateRecordsMatching(String path, String userId, String gid, String username, String displayName, String keyData) {
        ContactDatabase db = ContactDatabase.getInstance();
        // The lookup runs before db.open() here because findLongsByQuery opens and closes the
        // database itself. When there are no matches, the database is never opened and nothing is
        // updated.
        List<Long> existing = findLongsByQuery(path);
        if (existing.size() > 0) {
            try {
                db.open();
                for (Long id : existing) {
                    db.updateContactByContactId(id.longValue(), userId, gid, username, displayName, keyData);
                }
            } finally {
                DbUtils.close(db);
            }
        }
    }

    /**
     * Same as insertContactsWithFlag with flag true. updateContacts runs the same BatchInsertTask
     * with false.
     */
    public static void insertContacts(List<ContactName> names) {
        insertContactsWithFlag(names, true);
    }

    public static void insertContactsWithFlag(List<ContactName> contacts, boolean flag) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new BatchInsertTask(contacts, db, flag));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * status is passed unchanged to an ItemUpdateTask, which runs over the whole list.
     */
    public static void insertContactsWithStatus(List<ContactName> contacts, int status) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new ItemUpdateTask(contacts, db, status));
        } finally {
            DbUtils.close(db);
        }
    }

    public static List<ContactName> getAllContacts() {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        // An empty table gives an empty list, not null.
        List<ContactName> results = new ArrayList<>();
        try {
            db.open();
            cursor = db.queryContactNames();
            while (cursor.moveToNext()) {
                // Column 0 is skipped. ContactName takes columns 1 to 6 in order, as int, int,
                // string, string, int, int, so the order of queryContactNames' columns must stay
                // the same.
                results.add(new ContactName(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6)));
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return results;
    }

    public static void insertAllAddresses(List<PhoneBookAddress> addresses) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new InsertAllTask(addresses, db));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Same as insertConversationsWithFlag with overwrite true.
     */
    public static void insertConversations(List<PhoneBookAddress> conversations) {
        insertConversationsWithFlag(conversations, true);
    }

    public static void insertConversationsWithFlag(List<PhoneBookAddress> records, boolean overwrite) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new BulkWriteTask(records, db, overwrite));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * status is passed unchanged to an AddressStateUpdateTask.
     */
    public static void insertConversationsWithStatus(List<PhoneBookAddress> conversations, int status) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new AddressStateUpdateTask(conversations, db, status));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Runs a ListDispatcher over the accounts list, opening and closing the database around it
     * like the insert methods.
     */
    public static void updateConversations(List<PhoneBookAddress> accounts) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new ListDispatcher(accounts, db));
        } finally {
            DbUtils.close(db);
        }
    }

    public static void updateContacts(List<ContactName> names) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new BatchInsertTask(names, db, false));
        } finally {
            DbUtils.close(db);
        }
    }

    public static List<PhoneBookAddress> getAllConversations() {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        List<PhoneBookAddress> cursorWrapper = new ArrayList<>();
        try {
            db.open();
            cursor = db.queryContactAddresses();
            while (cursor.moveToNext()) {
                // The columns are not read in order. PhoneBookAddress takes columns 1, 2, 8, 10,
                // 6, 9, 7, 3, 4, 5 and 14 in that order, and this mapping must change whenever the
                // constructor's parameters or the query's columns change.
                cursorWrapper.add(new PhoneBookAddress(cursor.getInt(1), cursor.getInt(2), cursor.getInt(8), cursor.getInt(10), cursor.getInt(6), cursor.getInt(9), cursor.getString(7), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(14)));
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return cursorWrapper;
    }

    /**
     * Appends to the two lists the caller passes in and never clears them. Rows from
     * queryContactsByState(2, 2) go to names, and rows from queryContactsByState(3, 3) go to
     * avatars. Both cursors and the database are closed in the finally block, even if the second
     * query never ran.
     */
    public static void loadAddresses(List<PostContact> names, List<PostContact> avatars) {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor outgoing = null;
        Cursor incoming = null;
        try {
            db.open();
            outgoing = db.queryContactsByState(2, 2);
            while (outgoing.moveToNext()) {
                String number = outgoing.getString(3);
                // Rows with an empty column 3 are skipped. When column 4 is empty, column 3 is
                // used as the name. For example, a row with column 3 "X" and an empty column 4
                // gives a PostContact named "X".
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String nameValue = outgoing.getString(4);
                String name = nameValue;
                if (TextUtils.isEmpty(nameValue)) {
                    name = number;
                }
                // PostContact takes columns 0, 1 and 3, the chosen name, column 2 and column 5 in
                // that order. The avatars loop below uses the same layout.
                names.add(new PostContact(outgoing.getString(0), outgoing.getString(1), outgoing.getString(3), name, outgoing.getString(2), outgoing.getInt(5)));
            }
            incoming = db.queryContactsByState(3, 3);
            while (incoming.moveToNext()) {
                String number = incoming.getString(3);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String nameValue = incoming.getString(4);
                String nameVal = nameValue;
                if (TextUtils.isEmpty(nameValue)) {
                    nameVal = number;
                }
                avatars.add(new PostContact(incoming.getString(0), incoming.getString(1), incoming.getString(3), nameVal, incoming.getString(2), incoming.getInt(5)));
            }
        } finally {
            DbUtils.close(outgoing);
            DbUtils.close(incoming);
            DbUtils.close(db);
        }
    }

    /**
     * Returns the non-empty column 3 values of rows from queryContactsByState(4, 4). Empty or
     * missing values are dropped, so the list can be shorter than the row count.
     */
    public static List<String> getAllRawAddresses() {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        List<String> result = new ArrayList<>();
        try {
            db.open();
            cursor = db.queryContactsByState(4, 4);
            while (cursor.moveToNext()) {
                String data = cursor.getString(3);
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                result.add(data);
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return result;
    }

    /**
     * Uses two separate open and close cycles: UpdateApplier runs first and the database is
     * closed, then it is reopened for purgeAddressType(1). If the first block throws, the
     * exception leaves the method after its finally block, so the purge does not run.
     */
    public static void replaceSettings(List<PingerNetworkStatus> settings) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new UpdateApplier(settings, db));
        } finally {
            DbUtils.close(db);
        }
        try {
            db.open();
            db.purgeAddressType(1);
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Runs a BatchWriteJob over the checked addresses in one open and close cycle.
     */
    public static void insertCacheEntries(List<AddressBookBase.CheckedPingerAddress> addresses) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new BatchWriteJob(addresses, db));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Runs a ContactImportTask over the status results in one open and close cycle.
     */
    public static void importStatuses(List<StatusResult> statuses) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            db.execute(new ContactImportTask(statuses, db));
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Reads only the first row. It returns null when there is no row or when column 0 is SQL NULL.
     * Returning from inside the try still runs the finally block, so the cursor and database are
     * closed.
     */
    public static Long findLongByQuery(String userId) {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryContactIdByE164(userId);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    /**
     * Collects column 0 from every row and skips SQL NULLs. It returns an empty list, not null,
     * when nothing matches.
     */
    public static List<Long> findLongsByQuery(String userId) {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        List<Long> nums = new ArrayList<>();
        try {
            db.open();
            cursor = db.queryContactIdByE164(userId);
            while (cursor.moveToNext()) {
                if (cursor.isNull(0)) {
                    continue;
                }
                nums.add(cursor.getLong(0));
            }
            return nums;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    /**
     * Works like findLongByQuery, but matches by username through queryContactIdByUsername.
     */
    public static Long findLongByUsername(String username) {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryContactIdByUsername(username);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static String findValueByKey(String key) {
        // A null key returns null at once, without opening the database.
        if (key == null) {
            return null;
        }
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryE164ByUsername(key);
            if (cursor.moveToFirst()) {
                String keyValue = cursor.isNull(0) ? null : cursor.getString(0);
                return keyValue;
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return null;
    }

    public static boolean existsByPath(String path) {
        // path is first turned into an E.164 number using the country code of the current profile,
        // so the profile must be available. The method returns true when at least one address row
        // matches.
        String e164 = IoUtils.AvatarLoader.toE164(ProfileManager.getInstance().getProfile().getCountryCode(), path);
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryAddressesByE164(e164);
            return cursor.getCount() > 0;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    /**
     * The username is queried as given, with no conversion, and any row count above zero gives
     * true.
     */
    public static boolean existsByKey(String username) {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryAddressesByUsername(username);
            return cursor.getCount() > 0;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static int countPendingItems() {
        ContactDatabase db = ContactDatabase.getInstance();
        Cursor cursor = null;
        int count = 0;
        try {
            db.open();
            // The statuses 2 and 3 are passed as string arguments. The count is column 0 of the
            // first row and stays 0 when the cursor has no row.
            cursor = db.countByNetworkStatus(new String[]{Integer.toString(2), Integer.toString(3)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static List<String> getAddressesForId(long id) {
        List<String> addresses = new ArrayList<>();
        Cursor cursor = null;
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            // Passes the id with the arguments 1 and 0 to queryE164ByContactAndStatus and collects
            // column 0 from each row.
            cursor = db.queryE164ByContactAndStatus(id, 1, 0);
            while (cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }
            return addresses;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    /**
     * Returns (column 12, column 13) of the first matching row. Returns null when nothing matches,
     * or when type is neither PHONE nor USERNAME and Checks.require returns, because cursor then
     * stays null.
     */
    public static Pair<String, String> getDisplayInfo(String key, ContactFactory.ContactType type) {
        Pair<String, String> returnData = null;
        Cursor cursor = null;
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            // Switching on a null type throws NullPointerException before any query runs, and the
            // finally block still closes the database.
            switch (type) {
                case PHONE: {
                    cursor = db.queryAddressesByE164(key);
                    break;
                }
                case USERNAME: {
                    cursor = db.queryAddressesByUsername(key);
                    break;
                }
                default: {
                    boolean debugEnabled = DebugFlags.enabled;
                    Checks.require(false, "invalid address type: " + type);
                    break;
                }
            }

            if(cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(12);
                String imageUri = cursor.getString(13);
                returnData = new Pair<>(name, imageUri);
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return returnData;
    }

    /**
     * Returns what updatePictureByE164 or updatePictureByUsername returns, which sets contactUri
     * for that address. For any other type, if Checks.require returns, the method falls through to
     * false.
     */
    public static boolean addressMatches(String address, String contactUri, ContactFactory.ContactType type) {
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            switch (type) {
                case PHONE: {
                    return db.updatePictureByE164(address, contactUri);
                }
                case USERNAME: {
                    return db.updatePictureByUsername(address, contactUri);
                }
                default: {
                    boolean debugEnabled = DebugFlags.enabled;
                    Checks.require(false, "invalid address type: " + type);
                    break;
                }
            }
        } finally {
            DbUtils.close(db);
        }
        return false;
    }

    public static List<String> getNamesForConversations(List<PhoneBookAddress> conversations) {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            // Each address id is turned into a string for queryE164ByIds. For example, ids 4 and 9
            // become {"4", "9"}. An empty list sends a zero-length array.
            String[] ids = new String[conversations.size()];
            int i = 0;
            for(PhoneBookAddress address : conversations) {
                ids[i] = Integer.toString(address.getId());
                i++;
            }
            cursor = db.queryE164ByIds(ids);
            while(cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
        return names;
    }

    public static String findAddressByKey(String username) {
        Cursor cursor = null;
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            // Queries with false and the username, and returns column 4 of the first row, or null
            // when there is no row.
            cursor = db.queryContacts(false, username);
            if (cursor.moveToFirst()) {
                String result = cursor.getString(4);
                return result;
            }
            return null;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static String findNameByKey(String userId) {
        Cursor cursor = null;
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            // userId goes to queryAddressesByE164 unchanged, without the toE164 conversion that
            // existsByPath applies. The method returns column 3 of the first row.
            cursor = db.queryAddressesByE164(userId);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(3);
                return name;
            }
            return null;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static Pair<String, String> findNameInfo(String e164) {
        Cursor cursor = null;
        ContactDatabase db = null;
        try {
            db = ContactDatabase.getInstance().open();
            cursor = db.queryNameInfoByE164(e164);
            // Column 0 becomes the pair's first value and column 1 its second. The method returns
            // null when no row matches.
            if (cursor.moveToFirst()) {
                String nameValue = cursor.getString(0);
                String emailValue = cursor.getString(1);
                return new Pair<>(nameValue, emailValue);
            }
            return null;
        } finally {
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }

    public static boolean removeAddresses(List<String> addresses) {
        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            // The result of execute is cast to Boolean and unboxed, so the StringMatchTask must
            // give back a non-null Boolean. Otherwise this line throws.
            return ((Boolean)db.execute(new StringMatchTask(addresses, db))).booleanValue();
        } finally {
            DbUtils.close(db);
        }
    }
}
