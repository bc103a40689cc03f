package unnamed;

/**
 * A sequence number with an optional TextAnimation. The sequence is fixed at construction, while
 * the payload can be replaced.
 */
public class SequencedPayload {
	private long sequence;
	private TextAnimation payload;	
	
	
	/**
	 * Leaves payload null until setPayload is called.
	 */
	public SequencedPayload(long sequence) {
		this.sequence = sequence;
	}

	public SequencedPayload(long sequence, TextAnimation payload) {
		this.sequence = sequence;
		this.payload = payload;
	}

	/**
	 * @return the payload
	 */
	public TextAnimation getPayload() {
		return payload;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(TextAnimation payload) {
		this.payload = payload;
	}

	/**
	 * @return the sequence
	 */
	public long getSequence() {
		return sequence;
	}
	
}
