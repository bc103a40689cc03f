package unnamed;

/**
 * Exception thrown when API call is made and returned HTTP code, that is not the one expected
 * by the caller (for success responses).
 *
 */
public class InvalidResponseCodeException extends java.lang.Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The HTTP response code.
	 */
	private int responseCode;
	
	/**
	 * Constructs exception with response code, for which the exception occurred.
	 *
	 * @param responseCode the response code
	 */
	public InvalidResponseCodeException(int responseCode) {
		// The message embeds the code, e.g. "Invalid response code: 404"; getResponseCode returns
		// the same value for programmatic handling.
		super("Invalid response code: " + responseCode);
		this.responseCode = responseCode;
	}

	/**
	 * Retrieves response code so that the caller may process this response properly.
	 *
	 * @return response code
	 */
	public int getResponseCode() {
		return responseCode;
	}
}
