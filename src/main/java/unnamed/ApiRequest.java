/*
 * Each call runs as a loop of attempts: processMessage calls sendOnce, which makes a fresh
 * NetworkClient, builds the url from scheme, host, version, path and the query map, writes headers
 * and body, checks the status and passes the answer text to parseBody. parseBatchResponse then
 * sends the JSON down either the success chain or the error chain of hooks, and both chains end by
 * filling the Message. The query map, headers, timeouts, auth flags, last status and the
 * inProgress and cancelled flags all live on the instance, so setters have to run before execute
 * or send.
 */
package unnamed;

import android.os.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON call to a route of the API host kept in SettingsStore (url: scheme://host/version.0/path
 * ?query). It is posted with the REST method in x-rest-method, signed through the
 * ConnectionManager, retried on network errors, and its answer {"result":...} goes to
 * handleResponse; {"errNo","errMsg"} and {"sysError","userMessage"} answers become error Messages.
 * Subclasses override one name of each hook: the names of a group fall back on each other, in the
 * order they are declared here.
 */
public abstract class ApiRequest extends AbstractRequest implements Labeled {
    /**
     * getResource adds no separator before it, so a path of "/user" gives "/1.0/user".
     */
    private final String path;
    /**
     * Insertion order is the order of the url's parameters; putting a name again replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private BatchRequest batch;
    /**
     * With authenticated false, this default of true gives authorisation level 6.
     */
    private boolean authRequired = true;
    private boolean authenticated;
    private boolean secure;
    private boolean containsLogin;
    /**
     * Counts attempts, not extra tries: the default of 1 rethrows the first IOException.
     */
    private int retryCount = 1;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private int responseCode;
    private boolean forceRefresh;
    private boolean silent;
    /**
     * Volatile so that a cancel or isActive call from another thread sees the values the sending
     * thread writes.
     */
    private volatile boolean inProgress;
    private volatile boolean cancelled;

    public ApiRequest(int requestId, String path) {
        super(requestId);
        this.path = path;
    }

    // ---- scheme
    protected String getScheme() {
        return getProtocol();
    }

    protected String getProtocol() {
        return "https";
    }

    // ---- REST method
    protected String getMethod() {
        // writeBody sends this as x-rest-method; if an earlier name is overridden, overrides of
        // later names are never reached.
        return getHttpMethod();
    }

    protected String getHttpMethod() {
        return getRequestMethod();
    }

    protected String getRequestMethod() {
        return getHttpVerb();
    }

    protected String getHttpVerb() {
        return getRestMethod();
    }

    protected String getRestMethod() {
        return "POST";
    }

    // ---- JSON body (null: no body)
    protected JSONObject getBody() throws JSONException {
        // writeBody reads only this name, so the whole chain ends at buildJson, which returns null
        // and so sends no body.
        return buildBody();
    }

    protected JSONObject buildBody() throws JSONException {
        return getRequestBody();
    }

    protected JSONObject getRequestBody() throws JSONException {
        return buildRequestBody();
    }

    protected JSONObject buildRequestBody() throws JSONException {
        return buildPayload();
    }

    protected JSONObject buildPayload() throws JSONException {
        return buildJsonBody();
    }

    protected JSONObject buildJsonBody() throws JSONException {
        return getJsonBody();
    }

    protected JSONObject getJsonBody() throws JSONException {
        return buildParams();
    }

    protected JSONObject buildParams() throws JSONException {
        return toJson();
    }

    protected JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected JSONObject buildJson() throws JSONException {
        return null;
    }

    // ---- successful answer ("result" object)
    protected void handleResponse(JSONObject response, Message msg) throws JSONException, BatchException {
        // Reached from parseBatchResponse with the result object, or with the whole envelope when
        // result is not an object or only success is present.
        parseResponse(response, msg);
    }

    protected void parseResponse(JSONObject response, Message msg) throws JSONException, BatchException {
        onSuccess(response, msg);
    }

    protected void onSuccess(JSONObject response, Message msg) throws JSONException, BatchException {
        parseJson(response, msg);
    }

    protected void parseJson(JSONObject response, Message msg) throws JSONException, BatchException {
        fillResultMessage(response, msg);
    }

    protected void fillResultMessage(JSONObject response, Message msg) throws JSONException, BatchException {
        populateMessage(response, msg);
    }

    protected void populateMessage(JSONObject response, Message msg) throws JSONException, BatchException {
        fillMessage(response, msg);
    }

    protected void fillMessage(JSONObject response, Message msg) throws JSONException, BatchException {
        // With nothing overridden, the Message carries the JSONObject and arg1 stays 0 as
        // Message.obtain left it.
        msg.obj = response;
    }

    // ---- error answer
    protected void handleBatchError(JSONObject response, Message msg) throws JSONException {
        handleFailure(response, msg);
    }

    protected void handleFailure(JSONObject response, Message msg) throws JSONException {
        handleError(response, msg);
    }

    protected void handleError(JSONObject response, Message msg) throws JSONException {
        onError(response, msg);
    }

    protected void onError(JSONObject response, Message msg) throws JSONException {
        // A sysError answer is checked first, so it wins even when errNo is also present, and arg2
        // is left untouched.
        if (response.has("sysError")) {
            msg.arg1 = -7;
            msg.obj = new StringPair(response.optString("sysError"), response.optString("userMessage"));
            return;
        }
        // For {"errNo":12,"errMsg":"x","info":{"userMessage":"y"}} this gives arg1 -6, arg2 12 and
        // obj StringPair("x","y"); without info, obj stays the String "x", and a missing errNo
        // gives arg2 0.
        msg.arg1 = -6;
        msg.arg2 = response.optInt("errNo");
        msg.obj = response.optString("errMsg");
        JSONObject info = response.optJSONObject("info");
        if (info != null) {
            msg.obj = new StringPair((String) msg.obj, info.optString("userMessage"));
        }
    }

    /** Reads the answer envelope; a batch gives each of its requests its own part this way. */
    protected void parseBatchResponse(JSONObject response, Message msg) throws JSONException, BatchException {
        // opt returns null only for an absent key; {"result":[1,2]} or "result":null is not a
        // JSONObject, so the whole envelope goes to handleResponse instead.
        Object result = response.opt("result");
        if (result != null) {
            handleResponse(result instanceof JSONObject ? (JSONObject) result : response, msg);
        } else if (response.has("success")) {
            handleResponse(response, msg);
        } else {
            handleBatchError(response, msg);
        }
    }

    // ---- retries, priority, version, auth
    protected int getRetryCount() {
        // processMessage reads this on each failure; with 3 it makes attempts 1, 2 and 3, then
        // rethrows the third IOException.
        return getMaxRetries();
    }

    protected int getMaxRetries() {
        return getRetryLimit();
    }

    protected int getRetryLimit() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Flags a batch merges from its requests (see BatchRequest.mergeFlags). */
    protected int getRetries() {
        return retries;
    }

    @Override
    public int getPriority() {
        return getRequestId();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    protected int getPoolPriority() {
        // The pool orders by this rather than by getPriority, so the request id returned above
        // does not change pool order.
        return getRequestType();
    }

    protected int getRequestType() {
        // super.getPriority skips the override above and gives AbstractRequest's value of 1.
        return super.getPriority();
    }

    protected int getApiVersion() {
        return getVersion();
    }

    protected int getVersion() {
        // Version 1 makes the resource segment "/1.0".
        return 1;
    }

    /** 4: user signature, 6: user when logged in else application, 1: none. */
    protected int getAuthorisationLevel() {
        // Tracing the defaults: authenticated false, authRequired true gives 6; after
        // setAuthRequired(false) it gives 1, requiresSession is false and writeHeaders adds no
        // session headers.
        return authenticated ? 4 : authRequired ? 6 : 1;
    }

    public boolean requiresSession() {
        return getAuthorisationLevel() != 1;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setRequiresAuth(boolean requiresAuth) {
        setAuthRequired(requiresAuth);
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** Secure requests belong to an unaddressable account, which is signed with its install id. */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setContainsLogin(boolean containsLogin) {
        this.containsLogin = containsLogin;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setTimeout(int timeout) {
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    // ---- url
    protected String getBaseUrl() {
        // The host is read on every url build, so each attempt uses the host stored at that
        // moment.
        return getScheme() + "://" + SettingsStore.getInstance().getApiHost();
    }

    protected String getPath() {
        return path;
    }

    public String getResource() {
        return "/" + getApiVersion() + ".0" + getPath();
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void addParam(String name, String value) {
        queryParams.put(name, value);
    }

    public void putParam(String name, String value) {
        addParam(name, value);
    }

    public void addParameter(String name, String value) {
        addParam(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    protected String getUrl() {
        return getBaseUrl() + getResource();
    }

    /** The url with the query parameters appended. */
    String buildUrl() {
        StringBuilder url = new StringBuilder(getUrl());
        // A url that already holds a query, from an overridden getUrl, gets its parameters joined
        // with &; for a=1 and b=null the tail is "?a=1&b=".
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            // Only values are URL-encoded; names are appended as given.
            url.append(separator).append(param.getKey()).append('=')
                    .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    // ---- batch and state
    public void setBatch(BatchRequest batch) {
        this.batch = batch;
    }

    public BatchRequest getBatch() {
        return batch;
    }

    public boolean isLogResponse() {
        return !silent;
    }

    /** A silent request keeps its answer out of the log. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Asks the server to answer afresh (force=1) rather than from what it kept. */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        // Because the flag is kept as the query parameter force, turning it off also removes a
        // force value put there by addParam.
        if (forceRefresh) {
            queryParams.put("force", "1");
        } else {
            queryParams.remove("force");
        }
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForced(boolean forced) {
        setForceRefresh(forced);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isActive() {
        // Turns false as soon as cancel runs, even while the current attempt is still in flight.
        return inProgress && !cancelled;
    }

    /** Stops retrying and drops the result that is not yet delivered. */
    public void cancel() {
        // The running attempt is not interrupted; processMessage reads the flag only after an
        // IOException, so an attempt that succeeds still fills the Message.
        cancelled = true;
        EventBus.getInstance().cancel(this);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getStatusCode() {
        return responseCode;
    }

    public Message sendSync() {
        return execute();
    }

    public Message fetchMessage() {
        return execute();
    }

    // ---- sending
    /** The HTTP verb: API calls are posted, the REST method travels in x-rest-method. */
    protected String getTransportMethod() {
        return "POST";
    }

    /**
     * Called once per attempt, so a retry never reuses the client of a failed attempt.
     */
    protected NetworkClient createParser() {
        return new HttpUrlConnectionClient();
    }

    /** Sends the file at localPath as the raw body (media uploads). */
    protected final void writeFileBody(NetworkClient client, String localPath) throws Exception {
        // Headers are set before the stream is written; try-with-resources closes the file even
        // when writeStream throws.
        client.setHeader("x-rest-method", getMethod());
        client.setHeader("Content-Type", "application/octet-stream");
        writeHeaders(client);
        try (InputStream in = new FileInputStream(localPath)) {
            client.writeStream(in);
        }
    }

    /** Custom headers, then the authorisation headers of the session. */
    public void writeHeaders(NetworkClient client) throws Exception {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            client.setHeader(header.getKey(), header.getValue());
        }
        // Custom headers are set first, then the session headers, only when the level is not 1.
        if (requiresSession()) {
            ConnectionManager.getInstance().addHeaders(client, getAuthorisationLevel(),
                    containsLogin ? 11 : 72, isSecure(), isSecure());
        }
    }

    public void writeBody(NetworkClient client) throws Exception {
        // Headers are set whether or not there is a body; with a null body only the headers are
        // sent.
        client.setHeader("x-rest-method", getMethod());
        client.setHeader("Content-Type", "application/json");
        writeHeaders(client);
        JSONObject body = getBody();
        if (body != null) {
            client.writeBytes(body.toString().getBytes("UTF-8"));
        }
    }

    @Override
    protected void processMessage(Message msg) throws Exception {
        inProgress = true;
        try {
            // Only IOException is retried, and with no pause between attempts; any other exception
            // leaves on the first attempt, and executeSync maps it into arg1.
            for (int attempt = 1; ; attempt++) {
                try {
                    sendOnce(msg);
                    return;
                } catch (IOException e) {
                    if (cancelled || attempt >= getRetryCount()) {
                        throw e;
                    }
                }
            }
        } finally {
            // Cleared on success and on failure alike, so isInProgress never stays true after a
            // thrown exception.
            inProgress = false;
        }
    }

    private void sendOnce(Message msg) throws Exception {
        NetworkClient client = createParser();
        String url = buildUrl();
        client.install(url, getTransportMethod(), true);
        client.setTimeout(connectTimeout);
        client.setReadTimeout(readTimeout);
        writeBody(client);
        NetworkClient.Response response = client.execute();
        // Stored before the check, so getResponseCode also reports a status that the check
        // rejects.
        responseCode = response.getStatusCode();
        IoUtils.ResponseCodes.checkResponseCode(responseCode);
        String text = new String(IoUtils.FileUtils.readBytes(response.openStream(), 32768), "UTF-8");
        if (isLogResponse()) {
            AppLogger.getLogger().info(MessageUtils.formatPrefix(getRequestId()) + " " + url + " Response: " + text);
        }
        parseBody(text, msg);
    }

    /** Hands the text of an answer on; a JSON API answer goes to parseBatchResponse. */
    protected void parseBody(String text, Message msg) throws Exception {
        // Text that is not a JSON object throws JSONException, which is not an IOException: there
        // is no retry, and executeSync sets arg1 to -8.
        parseBatchResponse(new JSONObject(text), msg);
    }
}
