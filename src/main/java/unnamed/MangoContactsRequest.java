/*
 * Posts new and updated contacts as JSON to /account/contacts/mango over https. The reply becomes
 * a PostContactsResponse placed in the message's obj. getBody writes each list only when it is
 * non-empty. handleResponse reads the newContacts, updatedContacts and invalidPhoneNumbers arrays
 * and puts new statuses before updated ones in a single list.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Providing implementation for post user's contacts in Mango
 */
public class MangoContactsRequest extends SyncRequest {

	/**
	 * Constructor
	 *
	 * @param inNewContacts     list of new contacts to save
	 * @param inUpdatedContacts list of existing contacts to update
	 */
	public MangoContactsRequest(List<PostContact> inNewContacts, List<PostContact> inUpdatedContacts) {
		super(inNewContacts, inUpdatedContacts);
	}

	@Override
	protected String getPath() {
		return "/account/contacts/mango";
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected JSONObject getBody() throws JSONException {
		JSONObject body = new JSONObject();

		// Null or empty lists are left out entirely, so a post with nothing to send has the body
		// {}.
		if (newContacts != null && newContacts.size() > 0) {
			JSONArray newContactsArr = new JSONArray();
			for (PostContact contact : newContacts) {
				JSONObject contactObj = new JSONObject();
				// The numeric address type is sent as its server name. Updated entries also carry
				// the updatingAddress flag, which new entries lack.
				contactObj.put("addressType", addressTypeName(contact.getAddressType()));
				contactObj.put("address", contact.getE164Address());
				contactObj.put("firstName", contact.getFirstName());
				contactObj.put("lastName", contact.getLastName());
				newContactsArr.put(contactObj);
			}

			body.put("newContacts", newContactsArr);
		}

		if (updatedContacts != null && updatedContacts.size() > 0) {
			JSONArray updatedContactsArr = new JSONArray();
			for (PostContact contact : updatedContacts) {
				JSONObject contactObj = new JSONObject();
				contactObj.put("addressType", addressTypeName(contact.getAddressType()));
				contactObj.put("address", contact.getE164Address());
				contactObj.put("updatingAddress", contact.isUpdatingAddress());
				contactObj.put("firstName", contact.getFirstName());
				contactObj.put("lastName", contact.getLastName());
				updatedContactsArr.put(contactObj);
			}

			body.put("updatedContacts", updatedContactsArr);
		}

		return body;
	}

	/**
	 * Gets server name of the address type
	 * @param addressType numeric address type
	 * @return address type name
	 */
	private static String addressTypeName(int addressType) {
		// Only 0, 1 and 2 have names ("phoneNumber", "email", "userId"); any other value goes to
		// Checks.require(false, ...) with the value in the message.
		switch(addressType) {
			case 0:
				return "phoneNumber";
			case 1:
				return "email";
			case 2:
				return "userId";
			default:
				Checks.require(false, "type not handled: " + addressType);
		}

		// safe default, since we should not be here
		return "phoneNumber";
	}

	@Override
	protected void handleResponse(JSONObject response, final Message msg) throws JSONException {
		// getJSONArray throws JSONException when a key is missing, so all three arrays must be
		// present. mangoRegisteredPhoneNumber is optional, and optString yields "" when it is
		// absent.
		JSONArray jsonNewNumbers = response.getJSONArray("newContacts");
		List<StatusResult> statusNew = new ArrayList<StatusResult>();
		for (int i = 0; i < jsonNewNumbers.length(); i++) {
			JSONObject obj = jsonNewNumbers.getJSONObject(i);
			String addressType = obj.getString("addressType");
			String address = obj.getString("address");
			String mangoPhone = obj.optString("mangoRegisteredPhoneNumber");
			String status = obj.getString("status");

			// The final constructor argument is true for entries from newContacts and false for
			// those from updatedContacts.
			statusNew.add(new ContactFieldValue(addressType, address, mangoPhone, status, true));
		}

		JSONArray jsonUpdNumbers = response.getJSONArray("updatedContacts");
		List<StatusResult> statusUpdated = new ArrayList<StatusResult>();
		for (int i = 0; i < jsonUpdNumbers.length(); i++) {
			JSONObject obj = jsonUpdNumbers.getJSONObject(i);
			String addressType = obj.getString("addressType");
			String updatingAddress = obj.getString("address");
			String mangoPhone = obj.optString("mangoRegisteredPhoneNumber");
			String status = obj.getString("status");

			statusUpdated.add(new ContactFieldValue(addressType, updatingAddress, mangoPhone, status, false));
		}

		List<StatusResult> repoStatus = new ArrayList<>();
		repoStatus.addAll(statusNew);
		repoStatus.addAll(statusUpdated);

		JSONArray invalidArr = response.getJSONArray("invalidPhoneNumbers");
		List<String> invalidPhoneNumbers = new ArrayList<>();

		if(invalidArr != null) {
			// Blank items are dropped, so ["x", ""] yields just "x".
			for(int i = 0; i < invalidArr.length(); ++i) {
				String item = invalidArr.optString(i);
				if(!TextUtils.isEmpty(item)) {
					invalidPhoneNumbers.add(item);
				}
			}
		}

		PostContactsResponse resp = new PostContactsResponse(repoStatus, invalidPhoneNumbers);
		// The parsed result reaches the caller only through msg.obj.
		msg.obj = resp;
	}
}
