/*
 * GET request to /account/phone/register over https that needs auth and sends no body;
 * parseResponse turns the JSON reply into a RegisterResult placed in the Message's obj. The
 * forceRegister and newAccount flags are only read back here through the getters and
 * RegisterResult.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterRequest extends ApiRequest {

    private boolean forceRegister;
    private boolean newAccount;

    /**
     * Inner, non-static class: isForceRegister reads the flag of the request that created the
     * result, not a copy.
     */
    public class RegisterResult extends AbstractRequest.ApiCallResult<PhoneRegisterRequest> {

        private String phoneNumber;
        private AccountInfo.ValidationState validationState;

        public RegisterResult(String phoneNumber, AccountInfo.ValidationState validationState) {
            this.phoneNumber = phoneNumber;
            this.validationState = validationState;
        }

        public AccountInfo.ValidationState getValidationState() {
            return validationState;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public boolean isForceRegister() {
            return PhoneRegisterRequest.this.forceRegister;
        }
    }

    public PhoneRegisterRequest(boolean forceRegister, boolean newAccount) {
        super(1054, "/account/phone/register");
        setAuthRequired(true);
        this.forceRegister = forceRegister;
        this.newAccount = newAccount;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected JSONObject getRequestBody() {
        return null;
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected void parseResponse(JSONObject root, Message result) throws JSONException {
        // Both validationState and phoneNumber must be present as strings; getString throws
        // JSONException otherwise, and result.obj is then left unset.
        AccountInfo.ValidationState aState = AccountInfo.ValidationState.getStateByCode(root.getString("validationState"));
        final String phoneNumber = root.getString("phoneNumber");
        result.obj = new RegisterResult(phoneNumber, aState);
    }

    public boolean isForceRegister() {
        return forceRegister;
    }

    public boolean isNewAccount() {
        return newAccount;
    }
}
