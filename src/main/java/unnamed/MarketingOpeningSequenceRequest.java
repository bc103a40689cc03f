/*
 * Requests the marketing opening sequence for a given start type and turns the first returned
 * alert into a MosAd. The body carries start type, app version, OS version, device id and device
 * model, read from the application and SettingsStore at build time. The reply is marked with what
 * = 1076, and message.obj holds the parsed ad only when the alerts array is non-empty. Retries
 * depend on the start type, with "normal" starts getting more attempts than any other value.
 */
package unnamed;

import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.text.ParseException;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingOpeningSequenceRequest extends ApiRequest {
    private String startType;
    private int mosId;
    /**
     * Sets the request id and path shared by every instance; the public constructor delegates here
     * before storing its own fields.
     */
    protected MarketingOpeningSequenceRequest() {
        super(1076, "/marketingOpeningSequence");
    }
    public MarketingOpeningSequenceRequest(String startType){
        this();
        this.startType = startType;
        // -1 marks "no sequence id", which keeps mosId out of the request body.
        mosId = -1;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRetryCount() {
        // "normal" gives 4 attempts; any other value, including null, gives 2, since equals is
        // called on the literal.
        return "normal".equals(startType) ? 4 : 2;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected JSONObject getRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        // With a null startType, JSONObject.put removes the key instead of storing null, so the
        // body then has no startType entry.
        json.put("startType", startType);
        if (mosId != -1) {
            json.put("mosId", mosId);
        }
        json.put("version", CoreApplication.getCoreInstance().getVersionName());
        json.put("versionOS", SettingsStore.getInstance().getOsVersion());
        json.put("udid", SettingsStore.getInstance().getDeviceId());
        json.put("device", SettingsStore.getInstance().getDeviceModel());
        return json;
    }

    @Override
    protected void parseResponse(JSONObject responseJson, Message message) throws JSONException, BatchException {
        // A reply without an "alerts" array throws JSONException rather than producing an empty
        // result.
        JSONArray alerts = responseJson.getJSONArray("alerts");
        // what is set before the alert check, so an empty alerts list still yields a 1076 message
        // whose obj is left untouched.
        message.what = 1076;
        if (alerts.length() > 0) {
            // Only the first alert is parsed; any further entries are ignored.
            final JSONObject alert = alerts.getJSONObject(0);
            try {
                message.obj = MosAd.fromJson(alert);
            } catch (ParseException e) {
                // The parse error is logged first, because the BatchException thrown next carries
                // only a fixed text and not the cause.
                AppLogger.getLogger().log(Level.SEVERE, e);
                throw new BatchException("Parse failed from JSON.");
            }
        }
    }

}
