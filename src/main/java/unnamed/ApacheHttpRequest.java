/*
 * Implements NetworkClient on top of the Apache HttpClient library. install creates the GET or
 * POST request and a client, the header and body setters then fill in the request, and execute
 * sends it and wraps the status code and the lazily read entity in a Response. The client and
 * request fields are set only by install, so every other method must be called after it.
 * writeStream is unsupported, so a body can come only from writeBytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpRequest implements NetworkClient {
    private HttpClient client;
    private HttpUriRequest request;

    @Override
    public void install(String url, String requestMethod, boolean instanceFollowRedirects) {
        // Only GET and POST are accepted; any other method string fails with
        // IllegalArgumentException before a client exists.
        if (requestMethod.equals("GET")) {
            request = new HttpGet(url);
        } else if (requestMethod.equals("POST")) {
            request = new HttpPost(url);
        } else {
            throw new IllegalArgumentException("Unhandled request method: " + requestMethod);
        }

        // For an https URL with redirects disabled, the client uses a thread-safe connection
        // manager with explicit http and https schemes on ports 80 and 443, HTTP/1.1 and a UTF-8
        // content charset; every other case gets a default client.
        if (request.getURI().getScheme().equals("https") && !instanceFollowRedirects) {

            BasicHttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            ThreadSafeClientConnManager connection = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(connection, params);
        } else {
            client = new DefaultHttpClient();
        }
        // Redirect following is set on the client params after either branch, so it matches the
        // flag whichever client was built.
        HttpClientParams.setRedirecting(client.getParams(), instanceFollowRedirects);
    }

    @Override
    public URL getUrl() {
        try {
            return request.getURI().toURL();
        } catch (Throwable e) {
            // toURL can throw a checked MalformedURLException; rethrow lets it escape unwrapped
            // although getUrl declares no checked exceptions.
            throw rethrow(e);
        }
    }

    @Override
    public Set<String> getHeaderNames() {
        Header[] allHeaders = request.getAllHeaders();
        // The set collapses repeated names, so a header added twice appears once here while
        // getHeaderValues returns both values.
        Set<String> headerNames = new HashSet<>();
        for (Header header : allHeaders) {
            headerNames.add(header.getName());
        }
        return headerNames;
    }

    @Override
    public String[] getHeaderValues(String name) {
        Header[] headers = request.getHeaders(name);
        String[] result = new String[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = headers[i].getValue();
        }
        return result;
    }

    @Override
    public void setHeader(String key, String value) {
        BasicHeader header = new BasicHeader(key, value);
        // addHeader appends rather than replaces, so calling setHeader twice with the same key
        // sends that header twice.
        request.addHeader(header);
    }

    /**
     * Works only after install with POST, because the request is cast to HttpPost; the whole array
     * becomes the entity body.
     */
    @Override
    public void writeBytes(byte[] frame) {
        ((HttpPost) request).setEntity(new ByteArrayEntity(frame));
    }

    @Override
    public void writeStream(InputStream in) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public Response execute() throws IOException {
        HttpResponse response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // The entity is not read here; HttpResponseStream opens its content only when the caller
        // asks for it.
        return new Response(statusCode, new HttpResponseStream(response));
    }

    @Override
    public void setTimeout(int timeoutMs) {
        // Both timeouts change the current client's params, so they must be set after install,
        // which replaces the client.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutMs);
    }

    @Override
    public void setReadTimeout(int timeoutMs) {
        HttpConnectionParams.setSoTimeout(client.getParams(), timeoutMs);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable toThrow) throws T {
        // The cast to T is erased, so the original exception, checked or not, is thrown unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) toThrow;
    }

    public static class HttpResponseStream implements NetworkClient.StreamSupplier {
        private HttpResponse response;

        public HttpResponseStream(HttpResponse response) {
            this.response = response;
        }

        @Override
        public InputStream open() throws IOException {
            return response.getEntity().getContent();
        }
    }
}
