/*
 * Builds names as namespace, dot, raw name, so ui and dark give ui.dark; getNamespace runs inside
 * the constructor, before subclass field initializers.
 */
package unnamed;

public abstract class NamespacedSetting {
	private String fullName;
	private boolean enabled;

	public NamespacedSetting(String rawName, boolean enabled) {
		this.fullName = getNamespace() + "." + rawName;
		this.enabled = enabled;
	}

	protected abstract String getNamespace();

	public String getFullName() {
		return fullName;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
