/*
 * Looks users up by username. The body lists each name under "ids" with addressType "username".
 * When a positive time is given, a "since" header carries that time as a formatted timestamp. The
 * response's "users" array becomes CheckedPingerAddress entries, which are paired with the
 * server's required "now" time in a UsersInfoResponse in msg.obj.
 */
package unnamed;

import android.os.Message;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersInfoRequest extends AddressBookBase {
    private List<String> usernames;
    private long since;

    /**
     * Sets only the path and leaves usernames null. buildBody loops over usernames, so requests
     * that use this class's buildBody need a list from one of the public constructors.
     */
    protected GetUsersInfoRequest() {
        super("/account/getUserInfo/mango");
    }

    public GetUsersInfoRequest(List<String> usernames) {
        this();
        this.usernames = usernames;
    }

    public GetUsersInfoRequest(List<String> usernames, long since) {
        this(usernames);
        this.since = since;
        // A since of 0 or less adds no header; for example, a call with 0 sends no since value at
        // all.
        if (this.since > 0) {
            addHeader("since", IoUtils.TimeFormat.formatFullTimestamp(since));
        }
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getApiVersion() {
        return 4;
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        JSONArray jContacts = new JSONArray();

        // For ["ann","bo"], "ids" becomes
        // [{"addressType":"username","address":"ann"},{"addressType":"username","address":"bo"}].
        for (String username : usernames) {
            JSONObject jUsername = new JSONObject();

            jUsername.put("addressType", "username");
            jUsername.put("address", username);
            jContacts.put(jUsername);

        }

        body.put("ids", jContacts);

        return body;
    }

    @Override
    protected void parseResponse(JSONObject jResponse, Message msg) throws JSONException, BatchException {
        JSONArray jUsers = jResponse.getJSONArray("users");
        List<CheckedPingerAddress> usersInfo = new ArrayList<CheckedPingerAddress>(jUsers.length());

        for (int i = 0; i < jUsers.length(); i++) {
            JSONObject user = jUsers.getJSONObject(i);

            String accountId = user.getString("accountId");
            String username = user.getString("username");
            String firstName = user.getString("firstName");
            String lastName = user.getString("lastName");
            String profileImageUrl = user.optString("profileImageUrl");

            // The constructor takes accountId last, not first as in the response fields above.
            CheckedPingerAddress address = new CheckedPingerAddress(username, firstName, lastName, profileImageUrl, accountId);
            usersInfo.add(address);
        }

        long timestamp;
        try {
            // Unlike ContactsRequest, "now" is required here. getString throws JSONException when
            // it is absent, and a value that cannot be parsed is rethrown as BatchException.
            timestamp = IoUtils.TimeFormat.parseFullTimestamp(jResponse.getString("now"));
        } catch (ParseException e) {
            throw new BatchException(e);
        }

        msg.obj = new UsersInfoResponse(usersInfo, timestamp);
    }

    /**
     * A non-static inner class, so each response keeps a reference to the request that built it.
     */
    public class UsersInfoResponse extends CheckedPingerAddressList {
        private long timestamp;

        public UsersInfoResponse(List<CheckedPingerAddress> addresses, long timestamp) {
            super(addresses);
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
