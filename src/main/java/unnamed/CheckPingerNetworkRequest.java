/*
 * Asks the server which of a list of phone numbers are on the network. A POST over https to
 * "/enum/checkPingerNetwork" sends the numbers as a JSON array. parseResponse turns each returned
 * entry into a CheckedPingerAddress and places the resulting CheckedPingerAddressList in msg.obj.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPingerNetworkRequest extends AddressBookBase {

	private List<String> phoneNumbers;

	/**
	 * Default Constructor
	 */
	protected CheckPingerNetworkRequest() {
                super("/enum/checkPingerNetwork");
	}

	public CheckPingerNetworkRequest(List<String> phoneNumbers) {
		// Calling this() sets the endpoint path before the numbers are stored.
		this();
		this.phoneNumbers = phoneNumbers;
	}

        @Override
        protected String getScheme() {
                return "https";
        }

        @Override
        protected int getRetryCount() {
                return 4;
        }

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		JSONArray phoneNumbersJson = new JSONArray();
		// The array is attached before it is filled; the object keeps the array reference, so the
		// numbers added below still appear in the payload.
		jsonObject.put("phoneNumbers", phoneNumbersJson);

		// The list must be non-null; an instance built with the no-argument constructor has no
		// list and would throw NullPointerException here.
		for (String phoneNumber : phoneNumbers) {
			phoneNumbersJson.put(phoneNumber);
		}

		return jsonObject;
	}

	@Override
	protected void parseResponse(JSONObject jsonObject, Message msg) throws JSONException {
		JSONArray phoneNumbersJson = jsonObject.getJSONArray("phoneNumbers");

		List<CheckedPingerAddress> checkedPingerAddresses = new ArrayList<CheckedPingerAddress>(
				phoneNumbersJson.length());

		for (int i = 0; i < phoneNumbersJson.length(); i++) {
			JSONObject pingerContactJson = phoneNumbersJson.getJSONObject(i);
			// getString throws JSONException when a key is absent, so one incomplete entry fails
			// the whole parse.
			String address = pingerContactJson.getString("phoneNumber");
			String firstName = pingerContactJson.getString("firstName");
			String lastName = pingerContactJson.getString("lastName");
			String iconUrl = pingerContactJson.getString("picUrl");

			// The fifth constructor argument is always an empty string.
			CheckedPingerAddress checkedPingerAddress = new CheckedPingerAddress(address,
					firstName, lastName, iconUrl, "");
			checkedPingerAddresses.add(checkedPingerAddress);
		}

		msg.obj = new CheckedPingerAddressList(checkedPingerAddresses);
	}

}
