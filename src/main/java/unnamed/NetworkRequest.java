package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class NetworkRequest  extends  BaseCursorAdapter{

	/**
	 * Null until setHeaders is called. The map is kept as passed, so later changes by the caller
	 * show through.
	 */
	protected Map<String, String> headers;
	/**
	 * Stays -1 until setTimeoutMillis is called. The value is stored as given, with no range
	 * check.
	 */
	protected long timeoutMillis = -1;

	public NetworkRequest(final Context context) {
		super(context, null, false);
	}

	/**
	 * Gets the http headers
	 * @return http headers
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Sets http headers
	 * @param headers http headers
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * Sets timeout for network request in milliseconds
	 * @param timeoutMillis timeout in milliseconds
	 */
	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Accepts a retry limit for the network request; the value is not used
	 * @param retryLimit amount
	 */
	public void setRetryLimit(int retryLimit) {
	}
}
