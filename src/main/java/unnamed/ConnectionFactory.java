/*
 * Opens an HTTP connection for a URL, with a shared default implementation exposed as DEFAULT.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionFactory {
	public static final ConnectionFactory DEFAULT = new HttpConnectionFactory();
	
	public HttpURLConnection openConnection(URL url) throws IOException;
}
