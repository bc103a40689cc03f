package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * API for emitting HTTP requests.
 */
public interface NetworkClient {


    /**
     * The result of an HTTP request.
     */
    public static class Response {
        private int statusCode;
        /**
         * The body is not read until openStream is called. Each call asks the supplier again.
         */
        private StreamSupplier stream;


        public Response(int statusCode, StreamSupplier stream) {
            this.statusCode = statusCode;
            this.stream = stream;
        }

        public int getStatusCode() {
            return this.statusCode;
        }


        public InputStream openStream() throws IOException {
            return stream.open();
        }
    }

    /**
     * Lets the response defer opening the body stream until a caller asks for it.
     */
    public interface StreamSupplier {
        public InputStream open() throws IOException;
    }

    /**
     * Set the read timeout of the connection.
     *
     * @param timeoutMs the read timeout in milliseconds
     */
    void setReadTimeout(int timeoutMs);

    /**
     * Returns this client's current URL.
     */
    URL getUrl();

    /**
     * Set the default timeout for the connection
     *
     * @param timeout timeout to set
     */
    void setTimeout(int timeout);

    /**
     * Writes the request body from the given stream.
     */
    void writeStream(InputStream inputStream) throws IOException;


    /**
     * Sets a request header.
     */
    void setHeader(String name, String value);

    /**
     * Get request headers for this client
     */
    Set<String> getHeaderNames();

    /**
     * Sets up the SSL context for this client.
     */
    void install(String alias, String truststorePath, boolean useHardware) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    /**
     * Executes the request and returns its response.
     */
    Response execute() throws IOException;


    void writeBytes(byte[] bytes) throws IOException;

    /**
     * The parameter name says accept language, but the value is passed through as a header name.
     */
    String[] getHeaderValues(String acceptLanguage);
}
