/*
 * Fetches the default text tone with a GET over https to "/texttones/default", using request code
 * 1052 and no payload. parseResponse always sets msg.obj to a DefaultTextToneResult. Its path
 * comes from textTone.path converted by RingtoneItem.convertToMp3Path, and it is null when that
 * object is absent or the conversion throws.
 */
package unnamed;

import android.os.Message;

import org.json.JSONObject;

public class DefaultTextToneRequest extends ApiRequest {

    /**
     * The result is an inner class, so every result instance keeps a reference to its enclosing
     * request.
     */
    public class DefaultTextToneResult extends
            AbstractRequest.ApiCallResult<DefaultTextToneRequest> {

        private String path;

        public DefaultTextToneResult(String path) {
            this.path = path;
        }

        /**
         * Get default text tone path
         */
        public String getPath() {
            return path;
        }
    }

    /**
     * Default constructor
     */
    public DefaultTextToneRequest() {
        super(1052, "/texttones/default");
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildPayload() {
        return null;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRetryCount() {
        return 4;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, Message msg) {
        if (jsonObject.has("textTone")) {
            JSONObject textTincetJsonObject = (JSONObject) jsonObject
                    .opt("textTone");
            if (textTincetJsonObject != null) {
                // optString yields an empty string, not null, when "path" is missing, so the
                // conversion still receives a value.
                String urlMP3 = textTincetJsonObject.optString("path");
                String path = null;
                try {
                	// Any conversion failure is swallowed and leaves path null, which callers get
                	// in the result.
                	path = RingtoneItem.convertToMp3Path(urlMP3);
                } catch (Exception e){}
                msg.obj = new DefaultTextToneResult(path);
            } else {
                msg.obj = new DefaultTextToneResult(null);
            }

        } else {
            msg.obj = new DefaultTextToneResult(null);
        }
    }

}
