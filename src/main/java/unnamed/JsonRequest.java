/*
 * Base for requests that exchange JSON. configureConnection sets the rest-method and JSON
 * content-type headers, lets subclasses add more, and writes a body only when buildPayload gives a
 * non-empty object. parseStream reads the response into a string, and parseBody and dispatchJson
 * route it to parseJson or to one of two error handlers that fill arg1, arg2 and obj. On error,
 * onError can send a crash report with the method, payload and headers.
 */
package unnamed;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends BaseHttpRequest {

    public JsonRequest(int requestType) {
        super(requestType);
    }

    /**
     * Hook for extra headers; it runs after the two fixed headers and before the body is written,
     * and is empty by default.
     */
    protected void addHeaders(NetworkClient networkClient) throws Exception {
    }

    protected abstract String getRestMethod();

    protected abstract JSONObject buildPayload() throws JSONException;

    protected abstract void parseJson(JSONObject jsonObject, Message message) throws JSONException, BatchException;

    /**
     * A null payload and an empty one both yield null, so no body is sent; an object with one key
     * yields its JSON text.
     */
    protected String buildBody() throws JSONException {
        JSONObject jsonObject = buildPayload();
        String result = null;
        if (jsonObject != null && jsonObject.length() != 0) {
            result = jsonObject.toString();
        }

        if (isLogPayload()) {
            AppLogger.getLogger().info(MessageUtils.formatLogPrefix(getLogTag()) + " Payload: " + result);
        }

        return result;
    }

    protected void parseBody(String body, Message message) throws JSONException, BatchException {
        dispatchJson(new JSONObject(body), message);
    }

    /**
     * Checks run in this order: result unwraps to its inner object, success passes the whole
     * object, sysError goes to handleSysError, and anything else is an error response. So an
     * object holding both result and sysError is parsed as a result.
     */
    protected void dispatchJson(JSONObject jsonObject, Message message) throws JSONException, BatchException {
        // check for result
        if (jsonObject.has("result")) {
            jsonObject = jsonObject.getJSONObject("result");
            parseJson(jsonObject, message);
        } else if (jsonObject.has("success")) {
            parseJson(jsonObject, message);
        } else if (jsonObject.has("sysError")) {
            handleSysError(jsonObject, message);
        } else {
            // must have error at this point
            handleErrorResponse(jsonObject, message);
        }
    }

    protected void handleSysError(JSONObject jsonObject, Message message) throws JSONException {
        // arg1 -7 marks a system error; getString throws when sysError or userMessage is missing.
        message.arg1 = -7;
        String sysError = jsonObject.getString("sysError");
        String userMessge = jsonObject.getString("userMessage");
        message.obj = new StringPair(sysError, userMessge);
    }

    /**
     * arg1 -6 marks an error response, while arg2 and obj are set only when errNo and errMsg
     * exist. When info is present, obj becomes a StringPair of the previous obj and info's
     * userMessage, which defaults to the empty string.
     */
    protected void handleErrorResponse(JSONObject jsonObject, Message message) throws JSONException {
        message.arg1 = -6;

        if (jsonObject.has("errNo")) {
            message.arg2 = jsonObject.getInt("errNo");
        }

        if (jsonObject.has("errMsg")) {
            message.obj = jsonObject.getString("errMsg");
        }

        if (jsonObject.has("info")) {
            JSONObject info = jsonObject.getJSONObject("info");
            String userMsg = "";
            if (info.has("userMessage")) {
                userMsg = info.getString("userMessage");
            }
            message.obj = new StringPair((String) message.obj, userMsg);
        }
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    protected int getBufferSize() {
        return 32768;
    }

    public void configureConnection(NetworkClient networkClient) throws Exception {
        networkClient.setHeader("x-rest-method", getRestMethod());
        networkClient.setHeader("Content-Type", "application/json");
        addHeaders(networkClient);

        String outBody = buildBody();
        if (outBody != null) {
            networkClient.writeBytes(outBody.getBytes());
        }
    }

    @Override
    protected void parseStream(InputStream stream, Message message) throws BatchException {
        String content = null;
        try {
            byte[] bytes = IoUtils.FileUtils.readBytes(stream, getBufferSize());
            content = new String(bytes);

            if (isLogResponseBody()) {
                AppLogger.getLogger().info(MessageUtils.formatLogPrefix(getLogTag()) + " Response Body: " + content);
            }

            parseBody(content, message);
        } catch (JSONException e) {
            if (isLogContent()) {
                AppLogger.getLogger().info("Content is: " + content);
            }
            throw new BatchException(e);
        } catch (IOException e) {
            throw new BatchException(e);
        } catch (Error error) {
            AppLogger.getLogger().log(Level.SEVERE, error);
            throw error;
        }
    }

    @Override
    public boolean isLogUrl() {
        return true;
    }

    public boolean isLogPayload() {
        return true;
    }

    public boolean isLogResponseBody() {
        return true;
    }

    @Override
    public boolean isLogResponseCode() {
        return true;
    }

    @Override
    public boolean isLogHeaders() {
        return true;
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);

        // Any exception from the follow-up handling is swallowed, so onError itself does not throw
        // from this step.
        try {
            handleErrorMessage(msg);
        } catch (Exception e) { //NOSONAR
        }
    }

    private void handleErrorMessage(Message msg) {
        // Codes -8 and -4 go to reportFailure, -2 does so only when arg2 is -10, and every other
        // code reports nothing.
        switch (msg.arg1) {
            case -8:
            case -4:
                reportFailure(msg);
                break;
            case -2: {
                int errorNumber = msg.arg2;
                if (-10 == errorNumber) {
                    reportFailure(msg);
                }
            }
            break;
            default:
                break;
        }
    }

    private void reportFailure(Message msg) {
        Throwable error = (Throwable) msg.obj;
        String method = "";
        String payload = "";
        String parameters = "";
        // Once one of these three steps throws, it and the later ones keep their empty-string
        // defaults.
        try {
            method = getRestMethod();
            payload = buildBody();
            parameters = buildParameters().toString();
        } catch (Exception ignore) { //NOSONAR
            // ignore
        }

        // InvalidResponseCodeException supplies its own code, UnexpectedRuntimeException is
        // reported as 401, and any other error as 0.
        int responseCode = 0;
        if (error instanceof InvalidResponseCodeException) {
            responseCode = ((InvalidResponseCodeException) error).getResponseCode();
        } else if (error instanceof UnexpectedRuntimeException) {
            responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        }

        if (shouldReportCrash()) {
            CrashReporter.getInstance().reportDetailed(error, responseCode, method, parameters, payload);
        }
    }

    /**
     * Each header becomes a one-key object in the parameters array; a single header since=T gives
     * parameters [{since: T}], and no headers give an empty array.
     */
    private JSONObject buildParameters() throws JSONException {
        JSONObject root = new JSONObject();

        JSONArray array = new JSONArray();
        Map<String, String> headers = getHeaders();
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                JSONObject headerJsonObject = new JSONObject();
                headerJsonObject.put(key, headers.get(key));
                array.put(headerJsonObject);
            }
        }
        root.put("parameters", array);
        return root;
    }

    public boolean shouldReportCrash() {
        return true;
    }

}
