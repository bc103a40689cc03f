package unnamed;

/**
 * Labeled elements want to offer a label to an external 
 * listener, based on a source model.
 */
public interface Labeled {

	/**
	 * Gets the label to use as identifier
	 *
	 * @return the label
	 */
	String getLabel();

	/**
	 * Whether this labeled element is enabled.
	 *
	 * @return true, if is enabled
	 */
	boolean isEnabled();

	/**
	 * Gets the priority of the element.
	 *
	 * @return the priority
	 */
	int getPriority();
	
}
