package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Every method takes the node as Object and casts it to AccessibilityNodeInfo, so passing any
 * other type throws ClassCastException. Callers only ever hold Object.
 */
class AccessibilityNodeInfoHelper {
	public static Object obtain(Object info) {
		// Returns a pooled node initialised as a copy of the given one. The caller owns it and
		// should hand it back through recycle2 when done.
		return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) info);
	}

	/**
	 * The action is an int constant or bit flag from AccessibilityNodeInfo. Repeated calls add
	 * flags to the existing set.
	 */
	public static void addAction2(Object info, int action) {
		((AccessibilityNodeInfo) info).addAction(action);
	}

	public static void addChild2(Object info, View child) {
		((AccessibilityNodeInfo) info).addChild(child);
	}

	/**
	 * Returns the bit set built up by addAction2. Test single actions with a mask.
	 */
	public static int getActions2(Object info) {
		return ((AccessibilityNodeInfo) info).getActions();
	}

	/**
	 * Fills the caller's Rect in place and returns nothing, so the Rect must not be null.
	 */
	public static void getBoundsInParent2(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInParent(outBounds);
	}

	/**
	 * Same out-parameter contract as getBoundsInParent2, but in screen coordinates.
	 */
	public static void getBoundsInScreen2(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInScreen(outBounds);
	}

	public static CharSequence getClassName2(Object info) {
		return ((AccessibilityNodeInfo) info).getClassName();
	}

	public static CharSequence getContentDescription2(Object info) {
		return ((AccessibilityNodeInfo) info).getContentDescription();
	}

	public static CharSequence getPackageName2(Object info) {
		return ((AccessibilityNodeInfo) info).getPackageName();
	}

	public static CharSequence getText2(Object info) {
		return ((AccessibilityNodeInfo) info).getText();
	}

	public static boolean isCheckable2(Object info) {
		return ((AccessibilityNodeInfo) info).isCheckable();
	}

	public static boolean isChecked2(Object info) {
		return ((AccessibilityNodeInfo) info).isChecked();
	}

	public static boolean isClickable2(Object info) {
		return ((AccessibilityNodeInfo) info).isClickable();
	}

	public static boolean isEnabled2(Object info) {
		return ((AccessibilityNodeInfo) info).isEnabled();
	}

	public static boolean isFocusable2(Object info) {
		return ((AccessibilityNodeInfo) info).isFocusable();
	}

	public static boolean isFocused2(Object info) {
		return ((AccessibilityNodeInfo) info).isFocused();
	}

	public static boolean isLongClickable2(Object info) {
		return ((AccessibilityNodeInfo) info).isLongClickable();
	}

	public static boolean isPassword2(Object info) {
		return ((AccessibilityNodeInfo) info).isPassword();
	}

	public static boolean isScrollable2(Object info) {
		return ((AccessibilityNodeInfo) info).isScrollable();
	}

	public static boolean isSelected2(Object info) {
		return ((AccessibilityNodeInfo) info).isSelected();
	}

	public static void setBoundsInParent2(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInParent(bounds);
	}

	public static void setBoundsInScreen2(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInScreen(bounds);
	}

	public static void setClassName2(Object info, CharSequence className) {
		((AccessibilityNodeInfo) info).setClassName(className);
	}

	public static void setClickable2(Object info, boolean clickable) {
		((AccessibilityNodeInfo) info).setClickable(clickable);
	}

	public static void setContentDescription2(Object info, CharSequence contentDescription) {
		((AccessibilityNodeInfo) info).setContentDescription(contentDescription);
	}

	public static void setEnabled2(Object info, boolean enabled) {
		((AccessibilityNodeInfo) info).setEnabled(enabled);
	}

	public static void setFocusable2(Object info, boolean focusable) {
		((AccessibilityNodeInfo) info).setFocusable(focusable);
	}

	public static void setFocused2(Object info, boolean focused) {
		((AccessibilityNodeInfo) info).setFocused(focused);
	}

	public static void setLongClickable2(Object info, boolean longClickable) {
		((AccessibilityNodeInfo) info).setLongClickable(longClickable);
	}

	public static void setPackageName2(Object info, CharSequence packageName) {
		((AccessibilityNodeInfo) info).setPackageName(packageName);
	}

	public static void setParent2(Object info, View parent) {
		((AccessibilityNodeInfo) info).setParent(parent);
	}

	public static void setScrollable2(Object info, boolean scrollable) {
		((AccessibilityNodeInfo) info).setScrollable(scrollable);
	}

	public static void setSelected2(Object info, boolean selected) {
		((AccessibilityNodeInfo) info).setSelected(selected);
	}

	public static void setSource2(Object info, View source) {
		((AccessibilityNodeInfo) info).setSource(source);
	}

	/**
	 * Returns the node to the pool. The node must not be read or changed after this call.
	 */
	public static void recycle2(Object info) {
		((AccessibilityNodeInfo) info).recycle();
	}
}
