/*
 * Uploads aggregated event counts as a POST with the device id and a flat "events" array. A nested
 * map of event name to sub-event name to count becomes one JSON object per sub-entry.
 */
package unnamed;

import android.os.Message;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 上传Event的数据
 */
public class EventLogRequest extends ApiRequest {

    private Map<String, Map<String, Integer>> eventCounts;

    public EventLogRequest(Map<String, Map<String, Integer>> counts) {
        super(1105, "/log/event");
        this.eventCounts = counts;
    }

    @Override
    protected int getRequestType() {
        return 6;
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) {
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        SettingsStore settings = SettingsStore.getInstance();
        body.put("udid", settings.getDeviceId());

        JSONArray events = new JSONArray();
        // For example, {"share": {"wechat": 2, null: 1}} yields {eventName:"share",
        // subEventname:"wechat", count:2} and {eventName:"share", count:1}.
        for (Map.Entry<String, Map<String, Integer>> entry : eventCounts.entrySet()) {
            for (Map.Entry<String, Integer> subEntry : entry.getValue().entrySet()) {
                JSONObject logEvent = new JSONObject();
                logEvent.put("eventName", entry.getKey());

                // A null sub-event key produces an entry with no sub-event field, not one with a
                // null value.
                if (subEntry.getKey() != null) {
                    logEvent.put("subEventname", subEntry.getKey());
                }

                logEvent.put("count", subEntry.getValue());
                events.put(logEvent);
            }
        }

        body.put("events", events);
        return body;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getScheme() {
        return "http";
    }
}
