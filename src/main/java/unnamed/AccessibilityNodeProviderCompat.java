/*
 * Declares the callback interface for virtual-view accessibility nodes and turns an implementation
 * into an AccessibilityNodeProviderWrapper, returned as an untyped Object.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;

class AccessibilityNodeProviderCompat {
	interface NodeProvider {
		public Object createAccessibilityNodeInfo(int virtualViewId);

		public boolean performAction(int virtualViewId, int action, Bundle arguments);

		public List<Object> findAccessibilityNodes(String text, int virtualViewId);

		public Object findFocus(int focus);
	}

	public static Object wrap(NodeProvider provider) {
		return new AccessibilityNodeProviderWrapper(provider);
	}
}
