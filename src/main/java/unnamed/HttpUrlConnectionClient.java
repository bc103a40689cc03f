/*
 * NetworkClient built on HttpURLConnection. install must run first: it opens the connection, sets
 * the method and redirect policy, and resets the header map. Headers and body are written next.
 * execute then sends the request and returns the status together with a body stream that opens
 * only when asked. Headers are kept in a local map as well as on the connection so they can be
 * listed back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpUrlConnectionClient implements NetworkClient {

    private HttpURLConnection connection;
    /**
     * Mirror of the request headers set through setHeader, holding one value per name.
     */
    private Map<String, String> headers;

    @Override
    public void install(String url, String method, boolean followRedirects) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        this.headers = new HashMap<>();
        this.connection.setRequestMethod(method);
        this.connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public URL getUrl() {
        return this.connection.getURL();
    }

    @Override
    public Set<String> getHeaderNames() {
        return this.headers.keySet();
    }

    @Override
    public String[] getHeaderValues(String name) {
        // Always returns a one-element array; the element is null when no header with that name
        // was set.
        return new String[]{this.headers.get(name)};
    }

    @Override
    public void setHeader(String name, String value) {
        this.headers.put(name, value);
        // For a repeated name, the map keeps only the last value, while addRequestProperty adds
        // another value to the connection.
        this.connection.addRequestProperty(name, value);
    }

    @Override
    public void writeStream(InputStream bodyStream) throws IOException {
        // HttpURLConnection throws ProtocolException from getOutputStream unless doOutput is set
        // first; set all headers before writing a body.
        this.connection.setDoOutput(true);
        IoUtils.FileUtils.copyStream(bodyStream, this.connection.getOutputStream());
    }

    @Override
    public void writeBytes(byte[] chunk) throws IOException {
        this.connection.setDoOutput(true);
        this.connection.getOutputStream().write(chunk);
    }

    @Override
    public Response execute() throws IOException {
        // getResponseCode sends the request if it has not been sent yet, then waits for the
        // status.
        int statusCode = this.connection.getResponseCode();
        return new Response(statusCode, new StreamResponse(this.connection));
    }

    @Override
    public void setTimeout(int timeoutMs) {
        // Sets only the connect timeout; the read timeout is set separately through
        // setReadTimeout.
        this.connection.setConnectTimeout(timeoutMs);
    }

    @Override
    public void setReadTimeout(int timeoutMs) {
        this.connection.setReadTimeout(timeoutMs);
    }

    public static class StreamResponse implements StreamSupplier {
        private HttpURLConnection connection;

        public StreamResponse(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public InputStream open() throws IOException {
            // For an error status the body (the server's error JSON) is on the error stream.
            return this.connection.getResponseCode() >= 400 ? this.connection.getErrorStream() : this.connection.getInputStream();
        }
    }
}
