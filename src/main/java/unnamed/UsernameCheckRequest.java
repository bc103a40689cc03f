/*
 * POSTs a device udid to "/account/username/checkUdid" over https and turns the reply into a
 * UdidCheckResult on msg.obj. The username, phone and password fields are read only when
 * usernameFound is 1, and the unaddressable id and pin only when unaddressableAccountFound is 1.
 * Fields that are not read stay null or false in the result.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameCheckRequest extends ApiRequest {

    private String udid;

    public UsernameCheckRequest(String udid) {
        super(1023, "/account/username/checkUdid");
        this.udid = udid;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRetries() {
        return 2;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("udid", udid);
        return body;
    }

    @Override
    protected void parseResponse(JSONObject object, Message msg) throws JSONException {
        final UdidCheckResult results = new UdidCheckResult();

        // optInt returns 0 for a missing key, so an absent flag reads as false; only the value 1
        // counts as true.
        results.setUsernameFound(object.optInt("usernameFound") == 1);

        if(results.isUsernameFound()) {

            // optString yields "" for a missing key, so a found username with no phone data stores
            // empty strings, not null.
            results.setUsername(object.optString("username"));
            results.setRegisteredPhone(object.optString("registeredPhone"));
            results.setAssignedPhone(object.optString("assignedPhone"));
            results.setHasPassword(object.optInt("hasPassword") == 1);
        }

        // "product" is required: getString throws JSONException when it is missing, and msg.obj is
        // then left unset.
        results.setProduct(object.getString("product"));

        // Read in every case, and "" when absent.
        results.setCountryCode(object.optString("countryCode"));

        results.setUnaddressableAccountFound(object.optInt("unaddressableAccountFound") == 1 );
        if( results.isUnaddressableAccountFound() ) {
            // When the flag is 1, both the id and the pin must be present; otherwise getString
            // throws and the whole parse fails.
            String unaddressableAccountId = object.getString("unaddressableAccountId");
            String unaddressablePin = object.getString("unaddressablePin");

            results.setUnaddressableAccountId(unaddressableAccountId);
            results.setUnaddressablePin(unaddressablePin);
        }

        msg.obj = results;
    }

    /**
     * Plain holder filled by parseResponse through its setters.
     */
    public class UdidCheckResult {

        private boolean usernameFound;
        private boolean hasPassword;
        private String username;
        private String registeredPhone;
        private String assignedPhone;
        private String product;
        private boolean unaddressableAccountFound;
        private String countryCode;
        private String unaddressableAccountId;
        private String unaddressablePin;

        public boolean isUsernameFound() {
            return usernameFound;
        }

        public void setUnaddressableAccountFound(boolean flag) {
            unaddressableAccountFound = flag;
        }

        public void setUnaddressablePin(String unaddressablePin) {
            this.unaddressablePin = unaddressablePin;
        }

        public void setUnaddressableAccountId(String unaddressableAccountId) {
            this.unaddressableAccountId = unaddressableAccountId;
        }

        public void setUsernameFound(boolean usernameFound) {
            this.usernameFound = usernameFound;
        }

        /**
         * False both when the server reports no password and when usernameFound is not 1, since
         * the field is then never set.
         */
        public boolean hasPassword() {
            return hasPassword;
        }

        public void setHasPassword(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        /**
         * null unless usernameFound was 1.
         */
        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Like the other phone field, null when no username was found and "" when one was found
         * but the key is absent.
         */
        public String getRegisteredPhone() {
            return registeredPhone;
        }

        public void setRegisteredPhone(String registeredPhone) {
            this.registeredPhone = registeredPhone;
        }

        public String getAssignedPhone() {
            return assignedPhone;
        }

        public void setAssignedPhone(String assignedPhone) {
            this.assignedPhone = assignedPhone;
        }

        public String getProduct() { return product; }

        public void setProduct(String product) { this.product = product; }

        public boolean isUnaddressableAccountFound() { return unaddressableAccountFound; }

        public void setCountryCode(String cc) { this.countryCode = cc; }

        /**
         * null unless unaddressableAccountFound was 1.
         */
        public String getUnaddressableAccountId() { return unaddressableAccountId; }

        public String getUnaddressablePin() { return unaddressablePin; }

        /**
         * Fields that were never set print as "null" or false.
         */
        @Override
        public String toString() {
            return "usernameFound:" + usernameFound+
                    " username:" + username +
                    " registeredPhone:" + registeredPhone +
                    " assignedPhone:" + assignedPhone +
                    " hasPassword:" + hasPassword +
                    " countryCode:" + countryCode +
                    " product:" + product +
                    " unaddressableAccountFound:" + unaddressableAccountFound +
                    " unaddressableAccountId: " + unaddressableAccountId +
                    " unaddressablePin: " + unaddressablePin;
        }
    }
}
