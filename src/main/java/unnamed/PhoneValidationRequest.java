/*
 * Sends a phone number and its validation code as an HTTPS POST under request id 1090, with up to
 * 4 retries. The constructor asserts that both strings are non-empty. The response body is
 * ignored, so callers learn only whether the request succeeded.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneValidationRequest extends ApiRequest {

    private String phoneNumber;
    private String validationCode;
    private boolean autoVerify;

    public PhoneValidationRequest(String phoneNumber, String validationCode) {
        super(1090, "/account/phone/register/validatePhone");
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), " Phone number is empty!");
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(validationCode), " Validation code is empty!");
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
        // The formatted number replaces the stored field, so getPhoneNumber returns the formatted
        // form once the body has been built.
        phoneNumber = IoUtils.AvatarLoader.formatPhoneNumber(phoneNumber);
        ret.put("phoneNumber", phoneNumber);
        ret.put("validationCode", validationCode);
        // The autoVerify key is added, with value 1, only when the flag is set; otherwise it is
        // omitted.
        if (autoVerify) {
            ret.put("autoVerify", 1);
        }
        return ret;
    }

    @Override
    protected void fillResultMessage(JSONObject jsonObject, Message msg) {
    }

    /** The code was read by the app itself (not typed by the user). */
    public void setAutoVerify(boolean autoVerify) {
        this.autoVerify = autoVerify;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
