/*
 * Supplies the path for the GET contacts request and turns its JSON answer into a
 * GetContactsResponse, which it places in msg.obj.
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

/**
 * The default contacts request: each contact of the answer becomes the server's status for its
 * address (network status, message and address type code), as ContactManager imports them.
 */
class ContactBuilderImpl extends ContactBuilder {

    @Override
    protected String getPath() {
        return "/account/contacts";
    }

    @Override
    protected void parseResponse(JSONObject response, Message msg) throws JSONException, BatchException {
        JSONArray contacts = response.getJSONArray("contacts");
        List<StatusResult> results = new ArrayList<StatusResult>();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            // A missing "address" makes getString throw. Missing "status" and "addressType" become
            // 0, and a missing "message" becomes an empty string.
            results.add(new StatusResult(contact.getString("address"), contact.optInt("status"),
                    contact.optString("message"), contact.optInt("addressType")));
        }

        // Stays -1 when "now" is absent or empty, so the response then carries -1 instead of a
        // server time.
        long timestamp = -1;
        String time = response.optString("now");
        if (!TextUtils.isEmpty(time)) {
            try {
                timestamp = IoUtils.TimeFormat.parseFullTimestamp(time);
            } catch (ParseException e) {
                // A malformed time fails the whole parse, and the contacts already read are
                // dropped.
                throw new BatchException(e);
            }
        }
        msg.obj = new GetContactsResponse(results, timestamp);
    }
}
