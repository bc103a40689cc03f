package unnamed;

/**
 * Base class for text filters.
 */
public abstract class TextFilter {

    /**
     * Filters the input text.
     * @param str the string to be filtered.
     */
	public abstract String filter(String str, CommunicationsRequest.ParticipantType type);

	/**
	 * Checks if the filter should be skipped
	 */
    public boolean shouldSkip() {
        return false;
    }

    /**
     * 
     * Checks if the filter is enabled.
     */
    public boolean isEnabled() {
    	return true;
    }
    
    /**
     * Transforms the event; returns it unchanged by default.
     */
    public NotificationEvent transform(NotificationEvent event) {
    	return event;
    }
}
