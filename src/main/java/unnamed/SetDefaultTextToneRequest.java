/*
 * Builds request 1069 to the default text tone path, sent as a POST over https at authorisation
 * level 4. The payload carries the ringtone's name and its converted path. Parsing ignores the
 * response body and wraps the ringtone this request was built with in a TextToneResult on the
 * message.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the default text tone and reports back the ringtone that was sent.
 */
public class SetDefaultTextToneRequest extends ApiRequest {

    private RingtoneItem ringtone;

    public SetDefaultTextToneRequest(RingtoneItem ringtone) {
        super(1069, "/texttones/default");
        this.ringtone = ringtone;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildPayload() throws JSONException {
        // Body shape: {"textTone":{"name":…, "path":…}} with the path turned into
        // its iOS file name by RingtoneItem.getCafFileName.
        JSONObject textToneJson = new JSONObject();
        JSONObject textTone = new JSONObject();
        textTone.put("name", ringtone.getName());
        textTone.put("path", RingtoneItem.getCafFileName(ringtone.getPath()));
        textToneJson.put("textTone", textTone);
        return textToneJson;
    }

    @Override
    protected void parseJson(JSONObject jsonObject, Message message) {
        // The JSON answer is not read; the caller gets back the ringtone held by this request, so
        // the result carries no data from the server.
        message.obj = new TextToneResult(ringtone);
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    /**
     * This is an inner, non-static class, so each result also holds a reference to the request
     * that created it.
     */
    public class TextToneResult extends AbstractRequest.ApiCallResult<SetDefaultTextToneRequest> {
        private RingtoneItem ringtone;

        public TextToneResult(RingtoneItem ringtone) {
            this.ringtone = ringtone;
        }

        public RingtoneItem getRingtone() {
            return ringtone;
        }
    }
}
