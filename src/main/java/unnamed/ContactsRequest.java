/*
 * Requests the account's contacts over https from /account/contacts/mango with no body. Each entry
 * of the response's "contacts" array becomes a ContactFieldValue. The optional "now" field becomes
 * a timestamp, and both are returned as a GetContactsResponse in msg.obj.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRequest extends ContactBuilder {

    @Override
    protected String getPath() {
        return "/account/contacts/mango";
    }

    @Override
    protected JSONObject buildBody() {
        return null;
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) throws JSONException, BatchException {
        // getJSONArray throws JSONException when "contacts" is absent, so such a response fails to
        // parse instead of giving an empty list.
        JSONArray jContacts = jResponse.getJSONArray("contacts");
        List<ContactFieldValue> contactlist = new ArrayList<ContactFieldValue>();

        for (int i = 0; i < jContacts.length(); i++) {
            JSONObject contact = jContacts.getJSONObject(i);

            String addressType = contact.getString("addressType");
            String address = contact.getString("address");
            // Only this field is optional; optString yields an empty string when it is missing. A
            // missing addressType, address or status throws and fails the whole parse.
            String mangoPhoneNumber = contact.optString("mangoRegisteredPhoneNumber");
            String status = contact.getString("status");
            ContactFieldValue fieldValue = new ContactFieldValue(addressType, address, mangoPhoneNumber, status, false);
            contactlist.add(fieldValue);
        }

        // "now" may be missing from the response
        long timestamp = -1;
        // timestamp stays -1 when "now" is absent or empty. A value that is present but cannot be
        // parsed is rethrown as BatchException.
        String time = jResponse.optString("now");
        if (!TextUtils.isEmpty(time)) {
            try {
                timestamp = IoUtils.TimeFormat.parseFullTimestamp(time);
            } catch (ParseException e) {
                throw new BatchException(e);
            }
        }

        msg.obj = new GetContactsResponse(contactlist, timestamp);
    }
}
