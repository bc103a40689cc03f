package unnamed;

/**
 * Holds flags that are set once in the constructor and never change.
 */
final class ConnectionFlags {
	
	public final boolean enabled;
	public final boolean connected;
	public final boolean flag;

	// the second flag is accepted but not stored
	public ConnectionFlags(boolean enabled, boolean connecting, boolean connected, boolean flag) {
		this.enabled = enabled;
		this.connected = connected;
		this.flag = flag;
	}

}
