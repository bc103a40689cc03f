/*
 * Bundles several ApiRequest objects into one POST to "/batch". Each added request is linked back
 * through setBatch, and its getRetries bits are folded into the batch's own flags, which the batch
 * then reports as its getRetries value. getBody writes the requests in the order they were added,
 * and parseBatchResponse maps the "result" array back to them by that same position, building and
 * delivering one Message per request. Failures of the batch as a whole are passed to every
 * sub-request before the superclass handles them.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest extends ApiRequest {
    /**
     * Set once a UserAuthRequest is added; from then on mergeFlags leaves batchFlags alone.
     */
    private boolean containsLogin = false;

    /**
     * Starts with bits 1 and 2 set, so the AND in mergeFlags lets the first merged request decide
     * whether they survive.
     */
    private int batchFlags = 3;
    private List<ApiRequest> requests;

    public BatchRequest() {
        this(1003);
    }

    public BatchRequest(ApiRequest... requests) {
        this(Arrays.asList(requests));
    }

    public BatchRequest(List<ApiRequest> requests) {
        this(requests, 1003);
    }

    public BatchRequest(List<ApiRequest> requests, int requestCode) {
        super(requestCode, "/batch");
        // The list must exist before addRequests runs, since that method appends to it; the
        // caller's elements are copied in rather than the caller's list being kept.
        this.requests = new ArrayList<ApiRequest>();
        this.addRequests(requests);
    }

    public BatchRequest(int requestCode) {
        this(new ArrayList<ApiRequest>(), requestCode);
    }

    public void addRequests(ApiRequest... requests) {
        addRequests(Arrays.asList(requests));
    }

    public void addRequests(Collection<ApiRequest> requests) {
        for(ApiRequest request : requests) {
            this.requests.add(request);
            request.setBatch(this);

            // A login request forces the flags to 2, whatever earlier requests contributed, and
            // later requests no longer change them.
            if (request instanceof UserAuthRequest) {
                // Once we put one login request then they're all login requests.
                batchFlags = 2;
                containsLogin = true;
            } else {
                mergeFlags(request.getRetries());
            }
        }
    }

    public List<ApiRequest> getRequests() {
        // Returns a copy, so callers cannot add to or reorder the batch through it.
        return new ArrayList<ApiRequest>(requests);
    }

    protected void mergeFlags(int retries) {
        // Flags are no longer merged once a login request is in the batch.
        if(containsLogin)
            return;

        // Bit 1 stays only if every request has it
        int oneOnlyAggregate = batchFlags & 1 & retries;

        // Bit 2 stays only if every request has it
        int mutatorAggregate = batchFlags & 2 & retries;

        // Bit 4 is set if any request has it
        int miscAggregate = (batchFlags | retries) & 4;

        // Example: from the starting 3, merging retries 2 gives 0|2|0 = 2; merging retries 4 after
        // that gives 0|0|4 = 4.
        batchFlags = oneOnlyAggregate | mutatorAggregate | miscAggregate;
    }

    @Override
    public String getScheme() {
        return "https";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected int getRetries() {
        return batchFlags;
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        JSONObject body = new JSONObject();

        JSONArray requestsJson = new JSONArray();

        for(int i = 0; i < requests.size(); i++) {
            ApiRequest request = requests.get(i);
            JSONObject requestJson = new JSONObject();
            requestJson.put("method", request.getMethod());
            requestJson.put("contentType", "application/json");
            requestJson.put("resource", request.getResource());

            Map<String, String> query = request.getQueryParams();
            JSONObject queryJson;
            JSONArray queryJsonList = new JSONArray();
            // Each query entry becomes its own single-key object inside an array, e.g. {a=1, b=2}
            // gives [{"a":"1"},{"b":"2"}] in the map's iteration order; an empty map is written as
            // an empty object rather than an empty array.
            if (!query.isEmpty()) {
                for (String key : query.keySet()) {
                    queryJson = new JSONObject();
                    queryJson.put(key, query.get(key));
                    queryJsonList.put(queryJson);
                }
                requestJson.put("queryParams", queryJsonList);
            } else {
                requestJson.put("queryParams", new JSONObject());
            }

            // A sub-request's body is nested as a JSON string, not as an object; a null body
            // leaves the "body" key out.
            JSONObject requestBody = request.getBody();
            if(requestBody != null) {
                requestJson.put("body", requestBody.toString());
            }

            // Sends 1 only when the sub-request's scheme is exactly "https", otherwise 0.
            requestJson.put("useHTTPS", request.getScheme().equals("https") ? 1 : 0);

            // Make JSON array with expected order.
            requestsJson.put(i, requestJson);
        }

        body.put("requests", requestsJson);

        return body;
    }

    @Override
    protected void parseResponse(JSONObject object, Message msg) {
        // empty;
    }

    @Override
    protected void parseBatchResponse(JSONObject object, Message msg) throws JSONException, BatchException {
        // Without a "result" array the whole batch is treated as failed and the error path runs
        // for each sub-request.
        if (object.has("result")) {
            JSONArray results = object.getJSONArray("result");

            ArrayList<Message> messageList = new ArrayList<Message>(results.length());
            msg.obj = messageList;

            for (int i = 0; i < results.length(); i++) {
                // Results are matched to requests by position, so the reply's order must follow
                // the order written by getBody.
                ApiRequest request = requests.get(i);
                JSONObject result = results.getJSONObject(i);

                Message processedMsg = Message.obtain();
                processedMsg.what = request.getRequestId();
                messageList.add(processedMsg);

                // Do the 200 checking right here.
                // process error and success different here.
                int responseCode = result.getInt("httpResponseCode");
                try {
                    // A non-success code throws before the body is parsed, sending this request to
                    // handleError instead of parseBatchResponse; the loop then continues with the
                    // next result.
                    IoUtils.ResponseCodes.checkResponseCode(responseCode);
                    JSONObject body = new JSONObject(result.getString("body"));
                    if (request.isLogResponse()) {
                        AppLogger.getLogger().info(MessageUtils.getRequestName(request.getRequestId()) + " Response: " + body);
                    }
                    request.parseBatchResponse(body, processedMsg);

                } catch (InvalidResponseCodeException e) {
                    request.handleError(e, processedMsg);
                }
                // Delivered on both the success and the error path.
                request.deliver(processedMsg);
            }
        } else {
            handleBatchError(object, msg);
        }
    }

    @Override
    protected void handleBatchError(JSONObject responseObject, Message msg) throws JSONException {
        // Each sub-request gets a fresh Message tagged with its request id and a BatchException,
        // before the batch's own error reaches the superclass.
        for(ApiRequest request : requests) {
            Message processedMsg = Message.obtain();
            processedMsg.what = request.getRequestId();
            request.handleError(new BatchException("Batch Issue !"), processedMsg);
            request.deliver(processedMsg);
        }
        super.handleBatchError(responseObject, msg);
    }

    @Override
    protected void handleError(Throwable error, Message msg) {
        // Passes the batch's error unchanged to each sub-request, then lets the superclass handle
        // it for the batch itself.
        for(ApiRequest request : requests) {
            Message processedMsg = Message.obtain();
            processedMsg.what = request.getRequestId();
            request.handleError(error, processedMsg);
            request.deliver(processedMsg);
        }

        super.handleError(error, msg);
    }

    @Override
    public void send() {
        // An empty batch is never sent.
        if(requests.size() > 0) {
            super.send();
        }
    }
}
