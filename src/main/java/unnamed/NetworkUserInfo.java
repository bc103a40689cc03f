/*
 * User id and network name pair that round-trips through a JSON string with keys "network_user_id"
 * and "network_name".
 */
package unnamed;

import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUserInfo {
    private String networkUserId;
    private String networkName;

    public void setNetworkUserId(String networkUserId) {
        this.networkUserId = networkUserId;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkUserId() {
        return this.networkUserId;
    }

    public String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json's put removes the key when the value is null, so unset fields are left out of
        // the string.
        jsonObject.put("network_user_id", this.networkUserId);
        jsonObject.put("network_name", this.networkName);
        return jsonObject.toString();
    }

    public static NetworkUserInfo fromJsonString(String json) {
        // Null or empty input gives null without any parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            NetworkUserInfo networkUserInfo = new NetworkUserInfo();
            // optString gives "" for a missing key, so a parsed object holds empty strings rather
            // than nulls.
            networkUserInfo.setNetworkUserId(jsonObject.optString("network_user_id"));
            networkUserInfo.setNetworkName(jsonObject.optString("network_name"));
            return networkUserInfo;
        } catch (JSONException e) {
            AppLogger.getLogger().log(Level.SEVERE, e);
            return null;
        }
    }
}
