/*
 * Fetches the current user's profile with an HTTPS GET to "/my" with no body, retrying up to 4
 * times under request id 1021. The JSON response is parsed into a MyProfile, which is delivered
 * wrapped in MyProfileResult as the message's obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileRequest extends ApiRequest {

    public MyProfileRequest() {
        super(1021, "/my");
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
        return "GET";
    }

    @Override
    protected JSONObject getRequestBody() {
        return null;
    }

    @Override
    protected void fillResultMessage(JSONObject jsonObject, Message msg) throws JSONException {
        MyProfile data = new MyProfile();
        data.fromJson(jsonObject);
        msg.obj = new MyProfileResult(data);
    }

    /**
     * Inner, non-static class, so every result also holds a reference to the request that produced
     * it.
     */
    public class MyProfileResult extends AbstractRequest.ApiCallResult<MyProfileRequest> {

        private MyProfile profile;

        public MyProfileResult(MyProfile profile) {
            this.profile = profile;
        }

        public MyProfile getProfile() {
            return profile;
        }
    }
}
