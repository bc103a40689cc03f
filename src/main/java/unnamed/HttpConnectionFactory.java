/*
 * Opens HTTP connections by casting URL.openConnection's result, so a non-HTTP URL scheme throws
 * ClassCastException.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpConnectionFactory implements ConnectionFactory {
    @Override
    final public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
