/*
 * Server request for a media object whose upload is pending. It is keyed by the media's local
 * path, carries the message it belongs to and a timestamp, and uses https with a retry count of 4.
 */
package unnamed;

public class MediaRequest extends ServerRequest {

	private MediaObject media;

	private BaseMessage recipient;

	private long timestamp;

	public MediaRequest(String requestTag, MediaObject media, BaseMessage recipient, long timestamp) {
		// media must be non-null because getLocalPath is called before any check.
		super(requestTag, media.getLocalPath());

		Assertions.check(DebugFlags.enabled && MediaObject.isUploadPending(media), "invalid media object: " + media);

		this.media = media;
		this.recipient = recipient;
		this.timestamp = timestamp;
	}

	@Override
	protected String getScheme() {
		return "https"; //$NON-NLS-1$
	}

	@Override
	protected int getRetryCount() {
		return 4;
	}

	public MediaObject getMedia() {
		return media;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public BaseMessage getRecipient() {
		return recipient;
	}
}
