/*
 * Static helpers over the conversation and contact databases. Each method opens a database with
 * beginTransaction and closes it quietly in a finally block, even when the work throws. The
 * per-thread helpers read or write one thread's addresses or extra bytes. syncContacts turns a
 * list of ids or usernames into addresses through ContactDatabase and resolves conversation ids
 * for them with IdResolverJob. Values that get no address go through resolveIds, which fetches
 * checked addresses via queryCheckedAddresses and collects ids with ContactIdCollector. Any ids
 * found are passed to InboxManager as removed conversations.
 */
package unnamed;

import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationContactQueries
{
	/**
	 * Returns the first row's string column 0 and int column 1 from the thread's addresses, or
	 * null when the cursor has no rows.
	 */
	public static Pair<String, Integer> getRecordInfo(final long id) {
		Pair<String, Integer> info;
		ConversationDatabase database = null;
		Cursor cursor = null;

		try {
			database = ConversationDatabase.getInstance().beginTransaction();
			cursor = database.getThreadAddresses(id);
			if (cursor.moveToFirst())
				info = new Pair<>(cursor.getString(0), cursor.getInt(1));
			else
				info = null;
		} finally {
			// The cursor is closed before the database it was read from.
			IoUtils.DbUtils.closeQuietly(cursor);
			IoUtils.DbUtils.closeQuietly(database);
		}

		return info;
	}

	/**
	 * Returns whatever getThreadExtra gives; an exception propagates after the database is closed.
	 */
	public static byte[] getBytes(final long id) {
		byte[] bytes;
		ConversationDatabase database = null;

		try {
			database = ConversationDatabase.getInstance().beginTransaction();
			bytes = database.getThreadExtra(id);
		} finally {
			IoUtils.DbUtils.closeQuietly(database);
		}
		return bytes;
	}

	/**
	 * Returns the result of setThreadExtra for the thread.
	 */
	public static boolean setBytes(final long id, final byte[] extra) {
		boolean bytes;
		ConversationDatabase database = null;

		try {
			database = ConversationDatabase.getInstance().beginTransaction();
			bytes = database.setThreadExtra(id, extra);
		} finally {
			IoUtils.DbUtils.closeQuietly(database);
		}

		return bytes;
	}

	/**
	 * Splits the input into values that get an address, kept in a map from value to address, and
	 * values that get none, kept in finalPhones for the fallback lookup.
	 */
	public static void syncContacts(final List<String> list, final ContactFactory.ContactType type) {
		final Map<String, String> syncNames = new HashMap<String, String>();
		final List<String> finalPhones = new ArrayList<String>();

		ProviderSettings factoryInfo = CoreApplication.getCoreInstance().getAppletConfig();
		ContactFactory fac = factoryInfo.getContactFactory();

		ContactDatabase phoneDatabase = ContactDatabase.getInstance();

		try {
			phoneDatabase.beginTransaction();
			{

				// One cursor variable is reused across the loop and closed at the end of each
				// pass; since type is the same for every value, it stays null for USERNAME lists.
				Cursor cursor = null;

				String address;
				for (String val : list) {
					try {
						address = "";

						switch (type) {
							case PHONE:
								cursor = phoneDatabase.queryAddressesByIds(new String[]{val});
								if (cursor != null && cursor.moveToFirst()) {
									address = cursor.getString(1);
									// A blank column 1 falls back to column 2; for example "  " in
									// column 1 takes column 2's value instead.
									if (TextUtils.isEmpty(address.trim())) {
										address = cursor.getString(2);
									}
								}
								break;
							case USERNAME:
								address = fac.normalizeAddress(val, type);
								break;
							default:
								Checks.require(false, "unknown type: " + type);
								break;
						}

						// An empty address, including the initial "" when no row was found, sends
						// the value to the fallback list.
						if (!TextUtils.isEmpty(address)) {
							syncNames.put(val, address);
						} else {
							finalPhones.add(val);
						}
					} finally {
						IoUtils.DbUtils.closeQuietly(cursor);
					}
				}
			}
		} finally {
			IoUtils.DbUtils.closeQuietly(phoneDatabase);
		}

		ConversationDatabase inboxDatabase = ConversationDatabase.getInstance();
		List<Long> results;
		try {
			inboxDatabase.beginTransaction();
			{
				// results is appended to below, so the list returned by the job must accept
				// addAll.
				results = (List<Long>)inboxDatabase.runInTransaction(new IdResolverJob(syncNames, inboxDatabase));
			}
		} finally {
			IoUtils.DbUtils.closeQuietly(inboxDatabase);
		}

		// Values without an address are resolved through checked addresses and their ids are
		// appended to the same list.
		if (finalPhones.size() > 0) {
			results.addAll(resolveIds(finalPhones, type));
		}

		// InboxManager is only notified when at least one id was found.
		if (results.size() > 0) {
			InboxManager.getInstance().notifyConversationsRemoved(results);
		}
	}

	/**
	 * The ids from ContactIdCollector are copied into a new ArrayList, so the caller always gets a
	 * list it can add to.
	 */
	public static List<Long> resolveIds(final List<String> list, final ContactFactory.ContactType contactType) {
		List<AddressBookBase.CheckedPingerAddress> result = queryCheckedAddresses(list, contactType);

		List<Long> ids = new ArrayList<Long>();

		ConversationDatabase inboxDatabase = ConversationDatabase.getInstance();
		try {
			inboxDatabase.beginTransaction();
			{
				Collection<Long> resolved = (Collection<Long>)inboxDatabase.runInTransaction(new ContactIdCollector(result, inboxDatabase));
				ids.addAll(resolved);
			}
		} finally {
			IoUtils.DbUtils.closeQuietly(inboxDatabase);
		}

		return ids;
	}

	/**
	 * Duplicates are removed before the query is built. Phone types return the addresses carried
	 * in the request's message, or a new empty list when the message is empty; other types return
	 * an empty list.
	 */
	public static List<AddressBookBase.CheckedPingerAddress> queryCheckedAddresses(final List<String> list, final ContactFactory.ContactType contactType) {
		ProviderSettings factoryInfo = CoreApplication.getCoreInstance().getAppletConfig();
		List<AddressBookBase.CheckedPingerAddress> checkedAddresses;

		ContactFactory fac = factoryInfo.getContactFactory();

		AddressBookBase request = fac.createQuery(IoUtils.GeneralUtils.removeDuplicates(list), contactType);

		if (fac.isPhoneType(contactType)) {
			Checks.require(DebugFlags.enabled && request != null, "request cannot be null here: " + contactType);

			Message message = request.fetchMessage();

			if (!MessageUtils.isEmpty(message)) {
				checkedAddresses = ((AddressBookBase.CheckedPingerAddressList)message.obj).getAddresses();
			} else {
				checkedAddresses = new ArrayList<AddressBookBase.CheckedPingerAddress>();
			}
		} else {
			// Collections.emptyList is immutable, unlike the ArrayList returned by the phone
			// branch.
			checkedAddresses = Collections.emptyList();
		}

		return checkedAddresses;
	}
}
