/*
 * Mango-specific contact factory. Besides creating sync and query requests, it post-processes the
 * statuses returned after a contact post. Opted-out entries are looked up by id on the server,
 * then get the username and picture copied onto them. A phone conversation is merged into a
 * username conversation where needed, and on-net contacts are added to the repository. The other
 * overrides send username addresses to username lookups and display names, and notifyPair fills in
 * a missing contact or missing records for a paired thread.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class MangoContactManager extends ContactFactory {
	@Override
	public SyncRequest createContactMerge(List<PostContact> inNewContacts, List<PostContact> inUpdatedContacts) {
		return new MangoContactsRequest(inNewContacts, inUpdatedContacts);
	}

	@Override
	public ContactBuilder createBuilder() {
		return new ContactsRequest();
	}

	/**
	 * Augments entries with user info looked up by id and adds on-net contacts to the mango contacts
	 *
	 * @param entries contact infos to augment
	 * @param requirePrimary if true, non-primary entries are not added as mango contacts
	 * @return the same list instance as the input
	 * @throws ContactLookupException if the user lookup fails
	 */
	@Override
	public List<StatusResult> filterEntries(List<StatusResult> entries, boolean requirePrimary)
			throws ContactLookupException {
		// Only ContactFieldValue entries flagged opted-out are looked up, and each one's name is
		// sent as an account id.
		List<String> userIds = new ArrayList<>();

		for (StatusResult entry : entries) {
			if(entry instanceof ContactFieldValue) {
				ContactFieldValue field = (ContactFieldValue) entry;
				if(field.isOptedOut()) {
					userIds.add(field.getName());
				}
			}
		}

		// With no such entries no request is made and the entries come back unchanged.
		if(userIds.size() > 0) {
			Message reply = new GetUserInfoByIdRequest("mango", userIds).execute();
			if(MessageUtils.isError(reply)) {
				// An error reply aborts the whole filter before any entry has been modified.
				throw new ContactLookupException();
			}

			GetUserInfoByIdRequest.UserInfoListResponse response = (GetUserInfoByIdRequest.UserInfoListResponse) reply.obj;

			List<MangoContact> newMangoContacts = new ArrayList<>();
			List<String> newContactUsernames = new ArrayList<>();
			// Each returned user info is matched by account id against entry names, ignoring case.
			// Every path inside a match ends in a break, so one info touches only the first
			// matching entry.
			for (GetUserInfoByIdRequest.UserInfo info : response.getUserInfos()) {
				// process all that require username lookup
				for(StatusResult entry : entries) {
					if(info.getAccountId().equalsIgnoreCase(entry.getName())) {
						// The username goes into extra and the picture URL into message, so the
						// getExtra call below reads the username set here.
						entry.setExtra(info.getUsername());
						entry.setMessage(info.getProfileImageUrl());
						AppLogger.getInstance().log(Level.INFO, "MangoContactManagerHelper: augumenting contact info with username and pic");
						if(entry instanceof ContactFieldValue) {
							ContactFieldValue field = (ContactFieldValue) entry;

							String mangoPhone = field.getRawValue();
							String userName = field.getExtra();

							if (!TextUtils.isEmpty(mangoPhone) && !TextUtils.isEmpty(userName)) {
								mangoPhone = IoUtils.AvatarLoader.normalize(mangoPhone);
								// The merge runs only when a conversation exists for the
								// normalized phone and none exists for the username. It stores the
								// username-to-phone mapping in settings, merges the threads and
								// queues the username for the contact sync.
								if (DbQueries.existsByPath(mangoPhone) && !DbQueries.existsByKey(userName)) {
									CoreApplication cfg = CoreApplication.getCoreInstance();
									SettingsStore.getInstance().putStateString(userName, mangoPhone);
									ConversationDatabase db = ConversationDatabase.getInstance();
									try {
										db.open();
										db.mergeThreads(userName, mangoPhone);
									} finally {
										IoUtils.DbUtils.close(db);
									}
									newContactUsernames.add(userName);
								}
							}

							// With requirePrimary true, a non-primary field stops here after
							// augmentation and any merge, so it is not added as a Mango contact.
							if (!field.isPrimary() && requirePrimary) {
								// non-primary entries are skipped when a primary one is required
								break;
							}

							AppLogger.getInstance().log(Level.INFO, "MangoContactManagerHelper: manually adding contact to mango contacts because is on-net and new");

							// Infos missing an account id or a username are logged, and also
							// reported in debug builds, then skipped without creating a contact.
							if(TextUtils.isEmpty(info.getAccountId()) || TextUtils.isEmpty(info.getUsername())) {
								if (DebugFlags.enabled) {
									final AssertionError io = new AssertionError("Invalid contact received from the server!");
									ConsentState.reportError(io);
									AppLogger.getInstance().log(Level.SEVERE, io);
								} else {
									final String msg = "Invalid contact received from the server!";
									AppLogger.getInstance().log(Level.SEVERE, msg);
								}

								break;
							}

							MangoContact mangoContact = new MangoContact(
									info.getAccountId(),
									info.getUsername(),
									info.getFirstName(),
									info.getLastName(),
									info.getProfileImageUrl(),
									1);
							newMangoContacts.add(mangoContact);
							break;
						}
						// Non-ContactFieldValue entries also end the scan at their first match,
						// after only the username and picture are copied.
						break;
					}
				}
			}

			// New contacts are stored in one batch, then merged usernames are synced as USERNAME
			// contacts.
			if(newMangoContacts.size() > 0) {
				ContactRepository.addContacts(newMangoContacts);
			}

			if(newContactUsernames.size() > 0) {
				ContactFactory.ContactType userType = ContactFactory.ContactType.USERNAME;
				ConversationContactQueries.syncContacts(newContactUsernames, userType);
			}
		}

		return entries;
	}

	/**
	 * Appends the posted contacts to the contact repository
	 * @param src posted contacts
	 * @param dst not used
	 */
	@Override
	public void mergeEntries(List<PostContact> src, List<PostContact> dst) {
		ContactRepository.appendContactItems(src);
	}

	@Override
	public void validateEntries(List<StatusResult> entries) {
		ContactRepository.markPendingSent(entries);
	}

	@Override
	public AddressBookBase createQuery(List<String> addresses, ContactType contactType) {
		if(contactType == ContactType.USERNAME) {
			return new GetUsersInfoRequest(addresses);
		}

		return super.createQuery(addresses, contactType);
	}

	@Override
	public boolean isPhoneType(ContactType contactType) {
		// PHONE returns false and USERNAME true here; any other type uses the base rule.
		switch (contactType) {
			case PHONE:
				return false;
			case USERNAME:
				return true;
		}

		return super.isPhoneType(contactType);
	}

	@Override
	public String normalizeAddress(String address, ContactType contactType) {
		// A known username resolves to first and last name joined by a space, for example "Ann"
		// and "Lee" give "Ann Lee". Empty addresses, unknown usernames and other types use the
		// base normalization.
		if (contactType == ContactType.USERNAME && !TextUtils.isEmpty(address)) {
			final MangoContact c = ContactRepository.findByUsername(address);
			if (c != null) {
				return c.getFirstName() + ' ' + c.getLastName();
			}
		}

		return super.normalizeAddress(address, contactType);
	}

	@Override
	public void notifyPair(String threadId, String numberE164) {
		// notifyPair makes no request when the thread id is already both a repository username and
		// a record key. Otherwise it fetches info for that id and acts on the first address
		// matching it while ignoring case. It adds the contact only if the username was missing,
		// and updates records matching the number only if a number was given and the key was
		// missing.
		final boolean existsByUsername = ContactRepository.existsByUsername(threadId);
		final boolean existsByKey = DbQueries.existsByKey(threadId);
		if (!existsByUsername || !existsByKey) {
			final GetUsersInfoRequest req = new GetUsersInfoRequest(Collections.singletonList(threadId));
			final Message msg = req.execute();
			if (!MessageUtils.isError(msg)) {
				final AddressBookBase.CheckedPingerAddressList body = (AddressBookBase.CheckedPingerAddressList) msg.obj;
				final List<AddressBookBase.CheckedPingerAddress> addresses = body.getAddresses();
				if (addresses != null && addresses.size() > 0) {
					for (AddressBookBase.CheckedPingerAddress a : addresses) {
						if (a.getAddress().equalsIgnoreCase(threadId)) {
							if (!existsByUsername) {
								final MangoContact c = new MangoContact(
										a.getExtraInfo(),
										threadId,
										a.getFirstName(),
										a.getLastName(),
										a.getPictureUrl(),
										0);
								ContactRepository.addContacts(Collections.singletonList(c));
							}
							if (!TextUtils.isEmpty(numberE164) && !existsByKey) {
								DbQueries.updateRecordsMatching(
										numberE164,
										threadId,
										a.getFirstName(),
										a.getLastName(),
										a.getFullName(),
										a.getPictureUrl());
							}

							break;
						}
					}
				}
			}
		}
	}
}
