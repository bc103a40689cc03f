/*
 * Base for HTTP requests: a subclass supplies the URL path, the method and a stream parser, and
 * processMessage drives the call. The stored name/value map is appended to the URL as a query
 * string. The connection is opened through a NetworkClient and the timeouts are applied. The URL,
 * headers and status code can be logged, the status code is checked, and the response stream goes
 * to parseStream and is closed afterwards. The client and a trimmed snapshot of the creating
 * thread's stack are both captured when the object is built.
 */
package unnamed;

import android.os.Message;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHttpRequest extends AbstractRequest implements Labeled {
    /**
     * Both timeouts default to 15000 ms (15 s). They are pushed onto the client in openStream,
     * after configureConnection has run.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private Map<String, String> headers = new HashMap();
    /**
     * Field initializers run before a subclass constructor body, so an override of
     * createConnection cannot rely on the subclass's own fields being set yet.
     */
    protected NetworkClient connection = createConnection();
    private String stackTrace = buildStackTrace();

    public BaseHttpRequest(int messageId) {
        super(messageId);
    }

    protected NetworkClient createConnection() {
        return new HttpUrlConnectionClient();
    }

    public void configureConnection(NetworkClient client) throws Exception {
    }

    /**
     * Each map entry becomes name=encoded value, and names are not encoded. The first entry gets
     * '?' only when the path has none, and the rest get '&'. Example: path /a with {k: "v w"}
     * gives /a?k=v+w, and path /a?x=1 gives /a?x=1&k=v+w. HashMap iteration decides the order of
     * the pairs.
     */
    protected String buildUrl(String urlPath) {
        String queryBody = "";
        Map<String, String> headers = getHeaders();
        if (!headers.isEmpty()) {
            boolean needPrefix = !urlPath.contains("?");
            if (needPrefix) {
                queryBody = queryBody + "?";
            }
            for (String p : headers.keySet()) {
                if (needPrefix) {
                    needPrefix = false;
                } else {
                    queryBody = queryBody + "&";
                }
                queryBody = queryBody + p + "=" + URLEncoder.encode(headers.get(p));
            }
        }
        return urlPath + queryBody;
    }

    protected boolean followRedirects() {
        return true;
    }

    protected InputStream openStream() throws Exception {
        String url = buildUrl(getUrlPath());
        if (isLogUrl()) {
            AppLogger.getLogger().info(MessageUtils.formatPrefix(getRequestId()) + " Url: " + url);
        }
        // install runs first so that configureConnection gets a client already bound to the URL
        // and method. The timeouts set after the hook replace any timeouts it set on the client
        // directly, though values it sets through setConnectTimeout or setReadTimeout do take
        // effect.
        this.connection.install(url, getHttpMethod(), followRedirects());
        configureConnection(this.connection);
        this.connection.setTimeout(getConnectTimeout());
        this.connection.setReadTimeout(getReadTimeout());
        if (isLogHeaders()) {
            AppLogger.getLogger().info(MessageUtils.formatPrefix(getRequestId()) + " Header: ");
            for (String header : this.connection.getHeaderNames()) {
                for (String v : this.connection.getHeaderValues(header)) {
                    AppLogger.getLogger().info(MessageUtils.formatPrefix(getRequestId()) + "\t" + header + ":" + v);
                }
            }
        }
        NetworkClient.Response response = this.connection.execute();
        if (isLogResponseCode()) {
            AppLogger.getLogger().info(MessageUtils.formatPrefix(getRequestId()) + " Response Code: " + response.getStatusCode());
        }
        IoUtils.ResponseCodes.checkResponseCode(response.getStatusCode());
        return response.openStream();
    }

    @Override
    protected void processMessage(Message msg) throws Exception {
        // Progress is set to 210 before the connection opens and to 220 once the stream is
        // available. The finally block closes the stream even if parseStream throws.
        setProgress(210);
        InputStream stream = openStream();
        try {
            setProgress(220);
            parseStream(stream, msg);
        } finally {
            stream.close();
        }
    }

    protected abstract String getUrlPath();

    protected abstract String getHttpMethod();

    protected abstract void parseStream(InputStream inputStream, Message message) throws BatchException;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    @Deprecated
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public boolean isLogHeaders() {
        return false;
    }

    public boolean isLogUrl() {
        return false;
    }

    protected boolean shouldCacheResponse() {
        return true;
    }

    public boolean isLogResponseCode() {
        return false;
    }

    public String getUrl() {
        return buildUrl(getUrlPath());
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
    public String getStackTrace() {
        return this.stackTrace;
    }

    /**
     * When the stack has more than seven frames, the first five are skipped. When the stack is
     * non-empty, the last two are dropped. Example: 10 frames keep indices 5 to 7, while 5 frames
     * keep indices 0 to 2. Each kept frame ends with a newline.
     */
    private String buildStackTrace() {
        String stackStr = "";
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack != null && stack.length > 0) {
            int startIndex = 0;
            int endIndex = stack.length;
            if (stack.length > 7) {
                startIndex = 5;
            }
            if (stack.length > startIndex) {
                endIndex = stack.length - 2;
            }
            for (int i = startIndex; i < endIndex; i++) {
                stackStr = stackStr + stack[i].toString() + "\n";
            }
        }
        return stackStr;
    }
}
