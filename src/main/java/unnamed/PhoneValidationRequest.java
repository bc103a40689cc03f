package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the phone number and code over https as request 1090, with up to 4 retries.
 */
public class PhoneValidationRequest extends ApiRequest {

    private String phoneNumber;
    private String validationCode;

    public PhoneValidationRequest(String phoneNumber, String validationCode) {
        super(1090, "/account/phone/register/validatePhone");
        Assertions.check(DebugFlags.ENABLED && !TextUtils.isEmpty(phoneNumber), " Phone number is empty!");
        Assertions.check(DebugFlags.ENABLED && !TextUtils.isEmpty(validationCode), " Validation code is empty!");
        this.phoneNumber = phoneNumber;
        this.validationCode = validationCode;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getMaxRetries() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getRequestBody() throws JSONException {
        JSONObject ret = new JSONObject();
        // Overwrites the field with the formatted number. After the body has been built,
        // getPhoneNumber returns the formatted form.
        phoneNumber = IoUtils.AvatarLoader.formatPhoneNumber(phoneNumber);
        ret.put("phoneNumber", phoneNumber);
        ret.put("validationCode", validationCode);
        return ret;
    }

    /**
     * This response adds nothing to the result message.
     */
    @Override
    protected void fillResultMessage(JSONObject jsonObject, Message msg) {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
