/*
 * POSTs the given debug text and the installation id to "/emailDebugInfo" over https, with request
 * code 1073 and retry value 2. The sipTrace flag chooses between sending a bare trace marker and
 * sending the email and subject fields, and the response is ignored.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugInfoEmailRequest extends ApiRequest {

    private String email;
    private String subject;
    private String debugInfo;
    private boolean sipTrace;

    public DebugInfoEmailRequest(String email, String subject, String debugInfo,
                                 boolean sipTrace) {
        super(1073, "/emailDebugInfo");
        this.email = email;
        this.subject = subject;
        this.debugInfo = debugInfo;
        this.sipTrace = sipTrace;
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

        body.put("debugInfo", debugInfo);
        body.put("installationId", SettingsStore.getInstance().getInstallationId());

        // With sipTrace set, email and subject are left out even when they were given.
        if (sipTrace) {
            body.put("sipTrace", 1);
        } else {
            if (!TextUtils.isEmpty(email)) {
                body.put("email", email);
            }

            // The subject gains a separator, e.g. "Crash" becomes "Crash: "; a null or empty
            // subject is sent as "" rather than being omitted.
            body.put("subject", TextUtils.isEmpty(subject) ? "" : subject + ": ");
        }

        return body;
    }

    @Override
    protected void parseResponse(JSONObject object, Message msg) {
    }
}
