/*
 * Registers a phone number with validation by call or SMS and requires authentication. The country
 * code goes as a request parameter. The number, normalized to a leading "+", and the validation
 * type go in the JSON body. Success is judged only by a "success" key. Failures put a code and
 * message on the message.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手机账号注册
 */
public class RegisterPhoneNumberRequest extends ApiRequest {

    private String phoneNumber;
    /**
     * Defaults to CALL; passing null to the three-argument constructor leaves validationType out
     * of the body.
     */
    private ValidationType validationType = ValidationType.CALL;

    public enum ValidationType {
        CALL ("Call"),
        SMS ("SMS");

        private String type;

        ValidationType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public RegisterPhoneNumberRequest(String countryCode, String phone) {
        super(1055, "/account/phone/register");
        this.phoneNumber = phone;
        addParam("cc", countryCode);
        setAuthRequired(true);
    }

    public RegisterPhoneNumberRequest(String countryCode, String phone, ValidationType type) {
        this(countryCode, phone);
        this.validationType = type;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();

        // Rewrites the field, so later calls to getPhoneNumber and getPhone return the prefixed
        // form. For example, "5550100" becomes "+5550100", and a second build leaves it unchanged.
        // The phone must be non-null.
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+" + phoneNumber;
        }

        body.put("phoneNumber", phoneNumber);

        if (validationType != null) {
            body.put("validationType", validationType.toString());
        }
        return body;
    }

    @Override
    protected void handleResponse(JSONObject response,  Message msg) {
        msg.obj = new RegisterResult();
    }

    @Override
    protected void parseResponse(JSONObject json, Message msg) throws JSONException {
        // Only the presence of "success" counts; its value is never read.
        if (!json.has("success")) {
            handleError(json, msg);
        } else {
            // Passes null because handleResponse does not read the response.
            handleResponse(null, msg);
        }
    }

    @Override
    protected void handleError(JSONObject response, Message msg) throws JSONException {
        // arg1 -6 marks a failure; arg2 and obj stay unchanged when "errNo" or "errMsg" is absent.
        msg.arg1 = -6;
        if (response.has("errNo")) {
            msg.arg2 = response.getInt("errNo");
        }
        if (response.has("errMsg")) {
            msg.obj = response.getString("errMsg");
        }

        // When "info" is present, obj is replaced by a pair of the error message (null if "errMsg"
        // was absent) and the info text.
        if(response.has("info")){
             String info = response.getString("info");
            msg.obj = new StringPair((String)msg.obj, info);

        }

    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public class RegisterResult extends ApiCallResult<RegisterPhoneNumberRequest> {
        /**
         * Reads the enclosing request's field at call time, so it returns the normalized number
         * once the body has been built.
         */
        public String getPhone() {
            return phoneNumber;
        }
    }

}
