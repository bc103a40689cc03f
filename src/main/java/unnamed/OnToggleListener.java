/*
 * Callback that receives the new on/off state and returns a boolean to its caller.
 */
package unnamed;

public interface OnToggleListener {
	
	boolean onToggle(boolean isOn);
}
