/*
 * Synchronizes address-book contacts with "/account/contacts". New contacts are sent as positional
 * arrays of raw address, first name and last name. Updated contacts also lead with their display
 * address. The response holds one positional array per number, and each becomes a
 * ContactSyncEntry. The entries are placed in msg.obj inside a PostContactsResponse whose second
 * argument is null.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSyncRequest extends SyncRequest {

	/**
	 * Adds the display name returned by the server to a StatusResult; the last super argument is
	 * fixed at 0.
	 */
	public static class ContactSyncEntry extends StatusResult {

        public ContactSyncEntry(String accountId, int status, String errorMessage) {
            super(accountId, status, errorMessage, 0);
        }

        /**
         * This field is public and is filled in by parseResponse after construction.
         */
        public String displayName;

        @Override
        public String getDisplayName() {
            return displayName;
        }

	}

	public ContactsSyncRequest(List<PostContact> newContacts, List<PostContact> updatedContacts) {
		super(newContacts, updatedContacts);
	}

	@Override
	protected String getPath() {
		return "/account/contacts";
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// new contacts
		JSONArray newContactsJson = new JSONArray();
		jsonObject.put("newContacts", newContactsJson);

		for (PostContact newContact : newContacts) {
			JSONArray contactJson = new JSONArray();
			newContactsJson.put(contactJson);

			contactJson.put(newContact.formatRawAddress(false));
			contactJson.put(newContact.getFirstName());
			contactJson.put(newContact.getLastName());
		}

		// updated contacts
		JSONArray updatedContactsJson = new JSONArray();
		// An updated entry has four slots, e.g. [displayAddress, rawAddress, firstName, lastName],
		// one more than a new entry, so the server tells the two kinds apart by position and key.
		for (PostContact updatedContact : updatedContacts) {
			JSONArray contactJson = new JSONArray();
			updatedContactsJson.put(contactJson);

			contactJson.put(updatedContact.getDisplayAddress());
			contactJson.put(updatedContact.formatRawAddress(false));
			contactJson.put(updatedContact.getFirstName());
			contactJson.put(updatedContact.getLastName());

		}

                // The updated array is attached after it is filled, while the new array was
                // attached before; either order yields the same payload.
                jsonObject.put("updatedContacts", updatedContactsJson);

                return jsonObject;
        }

        @Override
        protected void parseResponse(JSONObject jsonObject, Message msg) throws JSONException {

		JSONArray phoneNumbersJson = jsonObject.getJSONArray("phoneNumbers");

		List<StatusResult> updatedRawAddresses = new ArrayList<StatusResult>();

		for (int i = 0; i < phoneNumbersJson.length(); i++) {
			JSONArray phoneNumberJson = phoneNumbersJson.getJSONArray(i);

			String accountId = phoneNumberJson.getString(0);
            // Slots are read out of order, but the positions are fixed: 0 account id, 1 display
            // name, 2 status, 3 error message.
            String statusString = phoneNumberJson.getString(2);
            String displayName = phoneNumberJson.getString(1);

			// The byte status is widened to int by the ContactSyncEntry constructor.
			byte status = PhoneNumberStatus.parseStatus(statusString);

			String errorMessage = phoneNumberJson.getString(3);
			ContactSyncEntry entry = new ContactSyncEntry(accountId, status, errorMessage);
            entry.displayName = displayName;
			updatedRawAddresses.add(entry);
		}

		msg.obj = new PostContactsResponse(updatedRawAddresses, null);
	}

}
