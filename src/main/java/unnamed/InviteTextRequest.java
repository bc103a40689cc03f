/*
 * Asks the server for invite text for a chosen purpose. The request uses code 1080 and path
 * /invite/inviteText2 over https, reports authorisation level 4, and marks itself as needing
 * authorisation. Its JSON body carries the purpose string and, when present, a recipient id; the
 * linkURL, text and subject fields of the reply are wrapped in an InviteText and placed on the
 * response Message.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteTextRequest extends ApiRequest {

    public enum InvitePurpose {
        EMAIL("email"),
        SMS("sms"),
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        INSTAGRAM("instagram"),
        OTHER_TEXT_ONLY("other-text-only"),
        OTHER_PICTURE_ONLY("other-picture-only"), GROUP_ADD("groupAdd"),
        INTERNATIONAL_TEXT("international-text"),;

        /**
         * The string sent as the purpose field, e.g. GROUP_ADD sends "groupAdd".
         */
        private String value;
        private InvitePurpose(String value) {
            this.value = value;
        }
    }

    private InvitePurpose purpose;
    private String recipientId;

    public InviteTextRequest(InvitePurpose purpose) {
        super(1080, "/invite/inviteText2");
        Assertions.check(DebugFlags.enabled && purpose != null, "purpose type is required field");
        this.purpose = purpose;
        setAuthRequired(true);
    }


    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getHttpVerb() {
        return "GET";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        // An empty or null recipientId is left out, so the body then carries the purpose alone.
        if (!TextUtils.isEmpty(recipientId)) {
            body.put("recipientId", recipientId);
        }
        body.put("purpose", purpose.value);
        return body;
    }

    @Override
    protected void parseResponse(JSONObject body, Message response) {
        // optString yields an empty string for a missing key, so the fields are never null.
        response.obj = new InviteText(body.optString("linkURL"), body.optString("text"), body.optString("subject"));
    }

    public class InviteText extends ApiCallResult<InviteTextRequest> {
        private String linkUrl;
        private String text;
        private String subject;

        public InviteText(String linkUrl, String text, String subject) {
            this.linkUrl = linkUrl;
            this.text = text;
            this.subject = subject;
        }

        public String getText() {
            return text;
        }
    }
}
