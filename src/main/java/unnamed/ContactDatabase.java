/*
 * Stores contacts in two SQLite tables, contact_name and contact_address, linked by contact_id,
 * behind one lazily created instance that release closes and discards. Reads and writes go through
 * the database handle inherited from AsyncOperations. Simple statements bind values as selection
 * arguments, while the larger joined queries assemble SQL text and quote values with escapeQuotes.
 * Most joined queries LEFT JOIN names onto addresses, so an address with no name row still comes
 * back, with null name columns. Update methods return true when at least one row changed, so false
 * also means no row matched.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.List;

public class ContactDatabase extends AsyncOperations<ContactDatabase> {
    /**
     * volatile makes a thread that sees a non-null instance outside the lock also see the fully
     * built object, which the double-checked getInstance relies on.
     */
    private static volatile ContactDatabase instance;

    private ContactDatabase(Context ctx) {
        super(ContactDatabaseHelper.DATABASE_NAME, new ContactDatabaseHelper(ctx));
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static ContactDatabase getInstance() {
        if (null == instance) {
            synchronized (ContactDatabase.class) {
                if (null == instance) {
                    // Uses the application context, so the singleton keeps no context tied to a
                    // shorter-lived component.
                    Context ctx = CoreApplication.getCoreInstance().getApplicationContext();
                    Checks.require(DebugFlags.enabled && ctx != null, "application context cannot be null!");
                    instance = new ContactDatabase(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Takes the same class lock as creation in getInstance; after the instance is closed and
     * cleared, the next getInstance opens a fresh one.
     */
    public static synchronized void release(Context ctx) {
        if (null != instance) {
            instance.close(ctx);
            instance = null;
        }
    }

    public interface ContactNameColumns {
        /**
         * Names are qualified with their table, so they stay unambiguous if used in a query that
         * joins both tables; queryContactNames projects this list.
         */
        String[] nameColumns = {"contact_name._id", "contact_name.contact_name_id", "contact_name.contact_id", "contact_name.first_name", "contact_name.last_name", "contact_name.version", "contact_name.state"};
    }

    public interface ContactAddressColumns {
        String[] addressColumns = {"contact_address._id", "contact_address.contact_address_id", "contact_address.contact_id", "contact_address.raw_address", "contact_address.e164_address", "contact_address.old_address", "contact_address.phone_type", "contact_address.phone_label", "contact_address.network_status", "contact_address.version", "contact_address.state", "contact_address.pinger_name", "contact_address.picture_url", "contact_address.picture_path", "contact_address.address_type"};
    }

    public interface ContactQueryColumns {
        /**
         * The two lists name the same nine fields in the same order, so position i in one matches
         * position i in the other; qualifiedColumns is the SELECT list of queryContactsFiltered.
         */
        String[] simpleColumns = {"_id", "first_name", "last_name", "contact_id", "raw_address", "network_status", "e164_address", "phone_label", "username"};
        String[] qualifiedColumns = {"contact_address._id", "contact_name.first_name", "contact_name.last_name", "contact_address.contact_id", "contact_address.raw_address", "contact_address.network_status", "contact_address.e164_address", "contact_address.phone_label", "contact_address.username"};
    }

    public interface ContactAddressJoinColumns {
        /**
         * Yields three columns: the number, a full name built from the first name, a space and the
         * last name with each null replaced by empty text, and pinger_name. First name Ann with a
         * null last name gives "Ann ".
         */
        String[] joinedColumns = {"contact_address.e164_address", "ifnull(contact_name.first_name, '') || \" \" || ifnull(contact_name.last_name, '')", "contact_address.pinger_name"};
    }

    public void deleteContactName(int i) {
        // Matches on contact_name_id, not on the _id row key.
        deleteRow("contact_name_id", "contact_name", i);
    }

    public void deleteContactAddress(int i) {
        deleteRow("contact_address_id", "contact_address", i);
    }

    private void deleteRow(String idColumn, String table, int id) {
        // The id is bound as a string argument; every row with that id is removed, and none if it
        // is absent.
        String whereClause = idColumn + " = ? ";
        String whereValue = Integer.toString(id);
        String[] whereArrayValues = {whereValue};

        database.delete(table, whereClause, whereArrayValues);
    }

    public Cursor queryContactNames() {
        // Returns every name row with no filter and no ordering.
        return database.query("contact_name", ContactNameColumns.nameColumns, null, null, null, null, null);
    }


    /**
     * The caller supplies contact_name_id; the result of the insert is passed straight back.
     */
    public long insertContactName(int id, int contactId, String firstName, String lastName, int version, int state) {
        ContentValues values = new ContentValues();
        values.put("contact_name_id", id);
        values.put("contact_id", contactId);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("version", version);
        values.put("state", state);
        return database.insert("contact_name", null, values);
    }

    /**
     * Changes only the state column of rows whose contact_name_id matches.
     */
    public boolean updateContactNameState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereValue = Integer.toString(id);
        String[] whereArrayValues = {whereValue};
        return (database.update("contact_name", values, "contact_name_id = ?", whereArrayValues) > 0);
    }

    public boolean updateAllContactNameStates(int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // With no where clause every name row gets the state, so false only when no row was
        // changed.
        return (database.update("contact_name", values, null, null) > 0);
    }

    public Cursor queryContactAddresses() {
        //Get all addresses with contact id larger than 0.
        String[] whereValues = {"0"};
        // Rows with a null contact_id are dropped too, because comparing NULL with 0 is not true.
        return database.query("contact_address", ContactAddressColumns.addressColumns, "contact_id > ?", whereValues, null, null, null);
    }

    public Cursor queryAddressesByIds(String[] ids) {
        // Filters on e164_address without grouping, so a number stored in several rows comes back
        // once per row.
        return queryJoinedAddresses(ids, "contact_address", "e164_address", false);
    }

    /**
     * Filters on tableName.idField with one placeholder per id; three ids give "IN (?, ?, ?)".
     * When distinct is set, the GROUP BY on e164_address leaves one row per number.
     */
    public Cursor queryJoinedAddresses(String[] ids, String tableName, String idField, boolean distinct) {
        StringBuilder queryBuilder = new StringBuilder("SELECT ").append(TextUtils.join(", ", ContactAddressJoinColumns.joinedColumns)).append(" FROM ").append("contact_address").append(" LEFT JOIN ").append("contact_name").append(" ON ").append("contact_name").append(".").append("contact_id").append(" = ").append("contact_address").append(".").append("contact_id").append(" WHERE ").append(tableName).append(".").append(idField).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            // Every id but the last gets a trailing comma, so the list has no dangling separator.
            if (i != ids.length - 1) {
                queryBuilder.append("?, ");
            } else {
                queryBuilder.append("?");
            }
        }
        if (distinct) {
            queryBuilder.append(") GROUP BY ").append("contact_address").append(".").append("e164_address");
        } else {
            queryBuilder.append(")");
        }
        // The ids are bound to the placeholders in array order.
        return database.rawQuery(queryBuilder.toString(), ids);
    }

    public Cursor queryContactIdByE164(String e164) {
        String[] whereValues = {e164, String.valueOf(0)};
        String[] projection = {"contact_id"};
        // Limited to address_type 0. The trailing ifnull term keeps only rows whose contact_id is
        // neither null nor 0, since SQLite treats empty text and 0 as false.
        return database.query("contact_address", projection, "e164_address = ? AND address_type = ? AND  ifnull(contact_id, '' )", whereValues, null, null, null);
    }

    public Cursor queryContactIdByUsername(String username) {
        String[] whereValues = {username};
        String[] projection = {"contact_id"};
        // Same contact_id condition as the number lookup, but with no address_type limit.
        return database.query("contact_address", projection, "username = ? AND  ifnull(contact_id, '' )", whereValues, null, null, null);
    }

    public Cursor queryE164ByUsername(String username) {
        String[] whereValues = {username};
        String[] projection = {"e164_address"};
        // Returns the number of every row carrying this username, of any address type.
        return database.query("contact_address", projection, "username = ? ", whereValues, null, null, null);
    }

    /**
     * username, pinger_name and the picture columns are not set here and are left to later
     * updates.
     */
    public long insertContactAddress(int id, int contactId, String rawAddress, String e164, String oldAddress, int phoneType, String phoneLabel, int networkStatus, int version, int state, int addressType) {
        ContentValues values = new ContentValues();
        values.put("contact_address_id", id);
        values.put("contact_id", contactId);
        values.put("raw_address", rawAddress);
        values.put("e164_address", e164);
        values.put("old_address", oldAddress);
        values.put("address_type", addressType);
        values.put("phone_type", phoneType);
        values.put("phone_label", phoneLabel);
        values.put("network_status", networkStatus);
        values.put("version", version);
        values.put("state", state);

        return database.insert("contact_address", null, values);
    }

    public boolean updateContactAddressState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereValue = Integer.toString(id);
        String[] whereArrayValues = {whereValue};
        return (database.update("contact_address", values, "contact_address_id = ?", whereArrayValues) > 0);
    }

    /**
     * Touches every row with this number, whatever its address type.
     */
    public boolean updateAddressStateByE164(String e164, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String[] whereArrayValues = {e164};
        return (database.update("contact_address", values, "e164_address = ?", whereArrayValues) > 0);
    }

    public boolean updatePictureByE164(String e164, String picturePath) {
        ContentValues values = new ContentValues();
        values.put("picture_path", picturePath);
        String[] whereArrayValues = {e164};
        return (database.update("contact_address", values, "e164_address = ?", whereArrayValues) > 0);
    }

    public boolean updatePictureByUsername(String username, String picturePath) {
        ContentValues values = new ContentValues();
        values.put("picture_path", picturePath);
        String[] whereArrayValues = {username};
        return (database.update("contact_address", values, "username = ?", whereArrayValues) > 0);
    }

    /**
     * Rewrites all listed fields of the row matching contact_address_id; address_type, username,
     * pinger_name and pictures keep their stored values.
     */
    public boolean updateContactAddress(int id, int contactId, String rawAddress, String e164Address, String oldAddress, int phoneType, String phoneLabel, int networkStatus, int version, int state) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("raw_address", rawAddress);
        values.put("e164_address", e164Address);
        values.put("old_address", oldAddress);
        values.put("phone_type", phoneType);
        values.put("phone_label", phoneLabel);
        values.put("network_status", networkStatus);
        values.put("version", version);
        values.put("state", state);
        String whereValue = Integer.toString(id);
        String[] whereArrayValues = {whereValue};
        return (database.update("contact_address", values, "contact_address_id = ?", whereArrayValues) > 0);
    }

    public boolean updateContactName(int id, int contactId, String first, String last, int version, int state) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("first_name", first);
        values.put("last_name", last);
        values.put("version", version);
        values.put("state", state);
        String whereValue = Integer.toString(id);
        String[] whereArrayValues = {whereValue};
        return (database.update("contact_name", values, "contact_name_id = ?", whereArrayValues) > 0);
    }

    /**
     * Updates name rows and address rows that share contact_id, fixing state at 3 and
     * network_status at 3. The non-short-circuit & means both updates always run, and the result
     * is true only when both changed a row.
     */
    public boolean updateContactByContactId(long contactId, String username, String firstName, String lastName, String pingerName, String pictureUrl) {
        ContentValues values = new ContentValues();
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("state", 3);
        String whereValue = Long.toString(contactId);
        String[] whereArrayValues = {whereValue};
        boolean nameUpdated = (database.update("contact_name", values, "contact_id = ?", whereArrayValues) > 0);

        ContentValues addressValues = new ContentValues();
        addressValues.put("username", username);
        addressValues.put("pinger_name", pingerName);
        addressValues.put("picture_url", pictureUrl);
        addressValues.put("network_status", 3);
        addressValues.put("state", 3);
        String addressWhereValue = Long.toString(contactId);
        String[] addressWhereArrayValues = {addressWhereValue};
        boolean addressUpdated = (database.update("contact_address", addressValues, "contact_id = ?", addressWhereArrayValues) > 0);
        return nameUpdated & addressUpdated;
    }

    public boolean updateAddressByRawAddress(String rawAddress, int networkStatus, int state, String pictureUrl, String username) {
        ContentValues values = new ContentValues();
        values.put("network_status", networkStatus);
        values.put("state", state);
        // A null or empty pictureUrl or username keeps the stored value; a new picture URL also
        // resets picture_path to empty.
        if (!TextUtils.isEmpty(pictureUrl)) {
            values.put("picture_url", pictureUrl);
            values.put("picture_path", "");
        }
        if (!TextUtils.isEmpty(username)) {
            values.put("username", username);
        }
        String[] whereArrayValues = {rawAddress};
        return (database.update("contact_address", values, "raw_address = ?", whereArrayValues) > 0);
    }

    public boolean updatePictureUrlByUsername(String username, String pictureUrl) {
        ContentValues values = new ContentValues();
        values.put("picture_url", pictureUrl);
        // Storing a new URL always empties picture_path alongside it.
        values.put("picture_path", "");
        String[] whereArrayValues = {username};
        return (database.update("contact_address", values, "username = ?", whereArrayValues) > 0);
    }

    public boolean updatePingerName(String e164, String pingerName) {
        ContentValues values = new ContentValues();
        values.put("pinger_name", pingerName);
        String[]WhereValue = {e164, String.valueOf(0)};

        // Only address_type 0 rows with this number get the new pinger name.
        return (database.update("contact_address", values, "e164_address = ? AND address_type = ?", WhereValue) > 0);
    }

    /**
     * Matches rows by number and type, or by username, always setting state to 1.
     * ContactImportTask passes a StatusResult code as addressType, and as e164 its name,
     * phone-formatted unless the code is 1.
     */
    public boolean updateAddressByE164OrUsername(String e164, int networkStatus, String pictureUrl, String username, int addressType) {
        ContentValues values = new ContentValues();
        values.put("network_status", networkStatus);
        values.put("state", 1);
        if (!TextUtils.isEmpty(pictureUrl)) {
            values.put("picture_url", pictureUrl);
            values.put("picture_path", "");
        }
        if (!TextUtils.isEmpty(username)) {
            values.put("username", username);
        }
        String[] WhereValue = {e164, String.valueOf(addressType), username};
        return (database.update("contact_address", values, "( e164_address = ? AND address_type = ? ) OR username = ?", WhereValue) > 0);
    }

    public Cursor queryContacts(boolean showRegisteredOnlyContacts, String filter) {
        // An empty exclusion adds nothing to the WHERE clause.
        return queryContactsFiltered(showRegisteredOnlyContacts, filter, "");
    }

    public Cursor queryContactsExcluding(boolean showRegisteredOnlyContacts, String filter, List<GroupMember> members) {
        return queryContactsFiltered(showRegisteredOnlyContacts, filter, buildExclusionClause(members));
    }

    // Doubles single quotes so a value stays inside its SQL string literal
    private static String escapeQuotes(String value) {
        // For example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Username members add their lowercased username and all others their primary address, each
     * quoted. A number member +100 and a username member Bob give " AND
     * contact_address.e164_address NOT IN ('+100') AND (contact_address.username IS NULL OR
     * LOWER(contact_address.username) NOT IN ('bob'))".
     */
    private String buildExclusionClause(List<GroupMember> exclude) {
        if (exclude == null || exclude.size() == 0) return "";
        // null means no entry yet, so the first entry gets no leading comma.
        String excludeE164 = null;
        String excludeEmail = null;
        for (int i = 0, size = exclude.size(); i < size; ++i) {
            GroupMember member = exclude.get(i);
            switch (member.getAddressType()) {
                case USERNAME:
                    excludeEmail = (excludeEmail == null ? "" : excludeEmail + ",") + "'" + escapeQuotes(member.getUsername().toLowerCase()) + "'";
                    break;
                default:
                    excludeE164 = (excludeE164 == null ? "" : excludeE164 + ",") + "'" + escapeQuotes(member.getPrimaryAddress()) + "'";
                    break;
            }
        }
        String exclusion = "";
        if (excludeE164 != null) {
            exclusion += " AND contact_address.e164_address NOT IN (" + excludeE164 + ")";
        }
        if (excludeEmail != null) {
            // The IS NULL branch keeps rows with no username, which NOT IN alone would drop
            // because NULL NOT IN (...) is not true.
            exclusion += " AND (contact_address.username IS NULL OR LOWER(contact_address.username) NOT IN (" + excludeEmail + "))";
        }
        return exclusion;
    }

    /**
     * Returns address_type 0 rows with a positive contact_address_id, one per address in
     * registered-only mode and one per contact otherwise. Rows are ordered by first name, else
     * last name, then last name and raw address. A row with both names null sorts by the blob
     * X'FF', which SQLite places after all text, so nameless contacts come last.
     */
    private Cursor queryContactsFiltered(boolean showRegisteredOnlyContacts, String filter, String exclusion) {
        // true selects statuses 2 and 3 and false selects 0 and 1; the sets do not overlap, so
        // false does not mean every status.
        Integer[] networkStatuses = showRegisteredOnlyContacts ? new Integer[]{2, 3} : new Integer[]{0, 1};
        StringBuilder sb = new StringBuilder("");
        if (!TextUtils.isEmpty(filter)) {
            String escapedFilter = escapeQuotes(filter);
            // The filter matches a substring of the first name, the last name or "first last", so
            // "ann sm" finds Ann Smith.
            sb.append(" AND (").append("contact_name").append(".").append("first_name").append(" LIKE '%").append(escapedFilter).append("%' OR ").append("contact_name").append(".").append("last_name").append(" LIKE '%").append(escapedFilter).append("%' OR ").append("ifnull(contact_name.first_name, '') || \" \" || ifnull(contact_name.last_name, '')").append(" LIKE '%").append(escapedFilter).append("%')");
        }
        StringBuilder query = new StringBuilder("SELECT DISTINCT ").append(TextUtils.join(", ", ContactQueryColumns.qualifiedColumns)).append(" FROM ").append("contact_address").append(" LEFT JOIN ").append("contact_name").append(" ON ").append("contact_name").append(".").append("contact_id").append(" = ").append("contact_address").append(".").append("contact_id").append(" WHERE ").append("contact_address").append(".").append("network_status").append(" IN (").append(TextUtils.join(", ", networkStatuses)).append(") ").append(" AND ").append("contact_address").append(".").append("address_type").append(" = ").append(0).append(" AND ").append("contact_address").append(".").append("contact_address_id").append(" > 0").append(exclusion).append(sb).append(" GROUP BY ").append("contact_address").append(".").append(showRegisteredOnlyContacts ? "contact_address_id" : "contact_id").append(" ORDER BY ").append("(").append("ifnull(").append("contact_name").append(".").append("first_name").append(", ").append(" ifnull(").append("contact_name").append(".").append("last_name").append(", X'FF')").append(" COLLATE NOCASE )").append(") COLLATE NOCASE ASC").append(", ").append(" ifnull(").append("contact_name").append(".").append("last_name").append(", '')").append(" COLLATE NOCASE ").append(", ").append("contact_address").append(".").append("raw_address");

        // Only this query's cursor is wrapped in AsyncCloseCursor; the other queries return the
        // raw cursor.
        return new AsyncCloseCursor("getContactAddressWithNames", this, database.rawQuery(query.toString(), null));
    }

    public Cursor queryContactsByState(int contactAddressState, int contactNameState) {
        StringBuilder sb = new StringBuilder();
        // Picks rows whose address state or name state equals the given value; without a name row
        // the name state is null, so only the address state can match. The ints go into the SQL
        // text directly, and rows come by first name descending.
        sb.append("SELECT ").append("IFNULL ( ").append("contact_name").append(".").append("first_name").append(", ").append("''").append(")").append(", ").append("IFNULL (").append("contact_name").append(".").append("last_name").append(", ").append("''").append("), ").append("contact_address").append(".").append("raw_address").append(", ").append("contact_address").append(".").append("e164_address").append(", ").append("contact_address").append(".").append("old_address").append(", ").append("contact_address").append(".").append("address_type").append(" FROM ").append("contact_address").append(" LEFT JOIN ").append("contact_name").append(" ON ").append("contact_name").append(".").append("contact_id").append(" = ").append("contact_address").append(".").append("contact_id").append(" WHERE").append("(").append("contact_address").append(".").append("state").append(" = ").append(contactAddressState).append(" OR ").append("contact_name").append(".").append("state").append(" = ").append(contactNameState).append(")").append(" ORDER BY ").append("contact_name").append(".").append("first_name").append(" DESC;");
        return database.rawQuery(sb.toString(), null);
    }

    public Cursor queryAddressesByE164(String e164) {
        String[] whereValue = {e164, String.valueOf(0)};

        return database.query("contact_address", ContactAddressColumns.addressColumns, "e164_address = ? AND address_type = ?", whereValue, null, null, null);
    }

    public Cursor queryAddressesByUsername(String username) {
        String[] whereValue = {username};

        return database.query("contact_address", ContactAddressColumns.addressColumns, "username = ?", whereValue, null, null, null);
    }

    public Cursor queryNameInfoByE164(String e164) {
        StringBuilder sb = new StringBuilder();
        // Returns first name, last name and pinger_name, with nulls as empty text, for
        // address_type 0 rows with this number; the number is escaped and quoted into the SQL.
        sb.append("SELECT ").append("IFNULL ( ").append("contact_name").append(".").append("first_name").append(", ").append("''").append(")").append(", ").append("IFNULL (").append("contact_name").append(".").append("last_name").append(", ").append("''").append("), ").append("IFNULL (").append("contact_address").append(".").append("pinger_name").append(", ").append("''").append(")").append(" FROM ").append("contact_address").append(" LEFT JOIN ").append("contact_name").append(" ON ").append("contact_name").append(".").append("contact_id").append(" = ").append("contact_address").append(".").append("contact_id").append(" WHERE ").append("( ").append("contact_address").append(".").append("e164_address").append(" = ").append("'").append(escapeQuotes(e164)).append("')").append(" AND ").append("( ").append("contact_address").append(".").append("address_type").append(" = ").append(0).append(")").append(";");
        return database.rawQuery(sb.toString(), null);
    }

    public Cursor countByNetworkStatus(String[] networkStatuses) {
        String networkStatusString = "";
        // Joins the values with OR, so {"2", "3"} gives "network_status = 2 OR network_status =
        // 3". An empty array makes the last-element read throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < networkStatuses.length - 1; ++i) {
            networkStatusString += "network_status = " + networkStatuses[i] + " OR ";
        }
        networkStatusString += "network_status = " + networkStatuses[networkStatuses.length - 1];
        // The cursor holds one row with the count.
        return database.rawQuery("select count(*) " + "from contact_address " + "where " + networkStatusString, null);
    }

    public Cursor queryE164ByContactAndStatus(long contactId, int status1, int status2) {
        String[] projection = {"e164_address"};
        String[] whereValue = {Long.toString(contactId), Integer.toString(status1), Integer.toString(status2)};

        // Returns numbers of the contact's addresses that have either of the two network statuses.
        return database.query("contact_address", projection, "contact_id = ? AND ( network_status = ? OR network_status = ? )", whereValue, null, null, null);
    }

    public Cursor queryE164ByIds(String[] ids) {
        // The ids are inserted as literal text, so {"4", "7"} gives "IN (4, 7)".
        String sb = TextUtils.join(", ", ids);

        return database.rawQuery("SELECT contact_address.e164_address FROM contact_address WHERE contact_address.contact_address_id IN (" + sb + ")", null);

    }

    /** Deletes every address row of the given address type. */
    public void purgeAddressType(int addressType) {
        database.delete("contact_address", "address_type = ?", new String[] {Integer.toString(addressType)});
    }

    /**
     * Drops the stored picture of the address (a number or a username), which the server
     * reported as invalid.
     */
    public boolean clearPicture(String address, String pictureUrl) {
        ContentValues values = new ContentValues();
        // Sets both picture columns to SQL NULL instead of the empty text used elsewhere, and
        // matches rows whose number or username equals address.
        values.putNull("picture_url");
        values.putNull("picture_path");
        return database.update("contact_address", values, "e164_address = ? OR username = ?", new String[] {address, address}) > 0;
    }

    /** Work that runInTransaction runs inside one transaction. */
    public interface Transaction extends AsyncOperations.WorkUnit {
        void execure();

        /**
         * Lets implementers write only execure; call runs it and returns null.
         */
        @Override
        default Object call() {
            execure();
            return null;
        }
    }
}
