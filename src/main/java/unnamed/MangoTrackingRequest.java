package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.mango.store.preferences.MangoSettings;

import org.json.JSONObject;

/**
 * Sends event based tracking requests to BSM
 */
public class MangoTrackingRequest extends ApiRequest {

    /**
     * Types of tracking events
     */
    public enum TrackingEvent {
        /**
         * These numbers are sent as the "tid" parameter, so each event must keep its value.
         */
        INBOX_VIEW(1),
        MESSAGE_VIEW(2),
        CLICK(3),
        VIDEO_STARTED(4),
        VIDEO_COMPLETED(5);

        private int value;
        TrackingEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Creates tracking request provided the trackingData present, but not click
     * @param trackEvent    type of tracking event
     * @param rsmMessageId  RSM message ID
     */
    public MangoTrackingRequest(TrackingEvent trackEvent, String rsmMessageId) {
        // Non-click events use an empty click URL, which still takes part in the "h" hash.
        this(trackEvent, rsmMessageId, "");
    }

    /**
     * Constructor for tracking event
     *
     * @param trackEvent event that triggered the tracking call
     * @param rsmMessageId RSM message ID (non-empty)
     * @param clickUrl click URL from the rich story tracking data or empty string
     */
    public MangoTrackingRequest(TrackingEvent trackEvent, String rsmMessageId, String clickUrl) {
        super(11604, null);

        Checks.require((DebugFlags.enabled && trackEvent != null), "trackingEventType is null");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(rsmMessageId), "rsmMessageId is null or empty");

        ConnectionManager connMan = ConnectionManager.getInstance();
        String clientName = connMan.getClientName();
        SettingsStore store = SettingsStore.getInstance();
        String deviceId = store.getDeviceId();

        putParam("os", "2");
        putParam("aid", ProfileManager.getInstance().getUserId());
        putParam("cc", ProfileManager.getInstance().getProfile().getCountryCode());
        putParam("apid", clientName);
        putParam("cid", rsmMessageId);
        putParam("did", deviceId);
        // A null trackEvent throws NullPointerException here.
        putParam("tid", String.valueOf(trackEvent.getValue()));
        putParam("mt", "RSM");

        // generate H
        final String secretKey = "TRACKING_SALT_PLACEHOLDER";
        // The order is the salt, device id, client name, message id, click URL, then the salt
        // again. Changing the order or a field changes "h". A null part is concatenated as the
        // text "null".
        final String allD = secretKey + deviceId + clientName + rsmMessageId + clickUrl + secretKey;
        putParam("h", EncodingUtils.sha1Hex(allD));

        // add the url, for click types
        if(trackEvent == TrackingEvent.CLICK) {
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(clickUrl), "clickURL is empty");
            putParam("u", clickUrl);
        }
    }

    @Override
    protected String getBaseUrl() {
        String bsmUrl = MangoSettings.AdlibSettings.getAdserverConnectBsmUrl();

        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(bsmUrl),
                "BSM URL cannot be empty");

        return bsmUrl;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getRequestType() {
        return 1;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() {
        // No JSON body is sent.
        return null;
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) {

    }
}
