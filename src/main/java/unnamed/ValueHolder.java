/*
 * Holds one untyped value and a FontSettings listener, each with a plain setter.
 */
package unnamed;

public class ValueHolder {
	private Object value;
	private FontSettings listener;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setListener(FontSettings listener) {
		this.listener = listener;
	}
}
