/*
 * Exposes a SessionHolder container and registers a listener told, with provider and id, when one
 * is available.
 */
package unnamed;

public interface ContainerProvider {
	
	SessionHolder getContainer();
	
	void setContainerAvailableListener(ContainerAvailableListener listener);
	
	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerProvider provider, String id);
	}
}
