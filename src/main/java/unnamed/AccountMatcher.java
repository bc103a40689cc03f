package unnamed;

/**
 * An applet's check of an incoming rich message: true when the message (its content attributes,
 * payload and preview media url) matches, which MessageSyncRequest reports as a failed
 * validation.
 */
public interface AccountMatcher {
    boolean matches(CommunicationsRequest.ContentAttributes attributes, String payload, String previewMediaUrl);
}
