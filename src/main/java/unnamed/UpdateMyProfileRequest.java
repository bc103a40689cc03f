/*
 * Sends an authenticated HTTPS POST to /my whose body is the profile's JSON. parseResponse ignores
 * the reply body. It puts the same profile object that was sent into the message's obj, so callers
 * get back the instance they passed in.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMyProfileRequest extends ApiRequest {
    private MyProfile profile;

    public UpdateMyProfileRequest(MyProfile profile) {
        super(1020, "/my");
        this.profile = profile;
        Preconditions.check(DebugFlags.enabled && ProfileManager.getInstance().getProfile() != profile, "do not pass original profile, copy instead!");
        // Flags the request as needing authentication.
        setRequiresAuth(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        profile.writeToJson(result);
        return result;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, Message msg) {
        msg.obj = profile;
    }

    public MyProfile getProfile() {
        return profile;
    }
}
