/*
 * Reads the Android id from secure settings and sends it in a one-off request 1110 through
 * executeSync. It then turns the returned Message into a UserData or an exception: a connection
 * error rethrows the IOException carried in msg.obj, and any other error becomes a ServerException
 * with both codes and the payload.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the device's udid, identified by the Android id kept on the device. Runs on
 * the calling thread.
 */
public final class UserDataFetcher {

    private UserDataFetcher() {
    }

    public static UserData fetch(Context context) throws StorageException, IOException, ServerException {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id stops the fetch before any network call.
        if (TextUtils.isEmpty(androidId)) {
            throw new StorageException("no android id on this device");
        }
        Message msg = new ApiRequest(1110, "/account/udid") {
            @Override
            protected JSONObject buildJson() throws JSONException {
                return new JSONObject().put("androidId", androidId);
            }

            @Override
            protected void handleResponse(JSONObject response, Message msg) throws JSONException {
                msg.obj = new UserData(response.getString("udid"));
            }
        }.executeSync();
        // The cast relies on a connection-error message carrying an IOException in msg.obj.
        if (MessageUtils.isConnectionError(msg)) {
            throw (IOException) msg.obj;
        }
        if (MessageUtils.isError(msg)) {
            throw new ServerException("udid request failed: " + msg.arg1 + "/" + msg.arg2 + " " + msg.obj);
        }
        // This is reached only without an error, where handleResponse has put a UserData in
        // msg.obj.
        return (UserData) msg.obj;
    }

    public static final class UserData {
        private final String data;

        public UserData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
