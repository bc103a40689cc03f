package unnamed;

public interface UnsentMessageListener {
	/**
	 * Called back with a result
	 * @param id object identifier
	 * @param output output
	 * @param result result code
	 */
	void onResult(long id, String output, int result);
}
