/*
 * Static pass-throughs that cast an untyped node handle to AccessibilityNodeInfo and forward each
 * call unchanged, so callers can hold nodes as plain Object. A node's life runs through obtain,
 * then the setters and addAction/addChild to describe a view, then the getters to read it back,
 * and ends with recycle. Every method casts its first argument, so passing anything other than an
 * AccessibilityNodeInfo fails with a ClassCastException before the platform call runs.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoHelper {
	public static Object obtain(Object info) {
		// Returns a pooled node initialised as a copy of the given one. The caller owns it and
		// should hand it back through recycle when done.
		return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) info);
	}

	/**
	 * The action is a bit flag OR'ed into the node's action set; adding the same action twice
	 * leaves the set unchanged.
	 */
	public static void addAction(Object info, int action) {
		((AccessibilityNodeInfo) info).addAction(action);
	}

	public static void addChild(Object info, View child) {
		((AccessibilityNodeInfo) info).addChild(child);
	}

	/**
	 * Returns the bit set built up by addAction. Test single actions with a mask.
	 */
	public static int getActions(Object info) {
		return ((AccessibilityNodeInfo) info).getActions();
	}

	/**
	 * Nothing is returned; the platform copies the bounds into the caller's Rect, so one Rect can
	 * be reused across calls.
	 */
	public static void getBoundsInParent(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInParent(outBounds);
	}

	/**
	 * Same out-parameter contract as getBoundsInParent, but in screen coordinates.
	 */
	public static void getBoundsInScreen(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInScreen(outBounds);
	}

	/**
	 * The CharSequence getters return whatever the matching setter stored, or null when nothing
	 * was set.
	 */
	public static CharSequence getClassName(Object info) {
		return ((AccessibilityNodeInfo) info).getClassName();
	}

	public static CharSequence getContentDescription(Object info) {
		return ((AccessibilityNodeInfo) info).getContentDescription();
	}

	public static CharSequence getPackageName(Object info) {
		return ((AccessibilityNodeInfo) info).getPackageName();
	}

	public static CharSequence getText(Object info) {
		return ((AccessibilityNodeInfo) info).getText();
	}

	public static boolean isCheckable(Object info) {
		return ((AccessibilityNodeInfo) info).isCheckable();
	}

	public static boolean isChecked(Object info) {
		return ((AccessibilityNodeInfo) info).isChecked();
	}

	public static boolean isClickable(Object info) {
		return ((AccessibilityNodeInfo) info).isClickable();
	}

	public static boolean isEnabled(Object info) {
		return ((AccessibilityNodeInfo) info).isEnabled();
	}

	public static boolean isFocusable(Object info) {
		return ((AccessibilityNodeInfo) info).isFocusable();
	}

	public static boolean isFocused(Object info) {
		return ((AccessibilityNodeInfo) info).isFocused();
	}

	public static boolean isLongClickable(Object info) {
		return ((AccessibilityNodeInfo) info).isLongClickable();
	}

	public static boolean isPassword(Object info) {
		return ((AccessibilityNodeInfo) info).isPassword();
	}

	public static boolean isScrollable(Object info) {
		return ((AccessibilityNodeInfo) info).isScrollable();
	}

	public static boolean isSelected(Object info) {
		return ((AccessibilityNodeInfo) info).isSelected();
	}

	/**
	 * The platform setters throw IllegalStateException once a node has been sealed, so they only
	 * work while the node is still being built.
	 */
	public static void setBoundsInParent(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInParent(bounds);
	}

	public static void setBoundsInScreen(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInScreen(bounds);
	}

	public static void setClassName(Object info, CharSequence className) {
		((AccessibilityNodeInfo) info).setClassName(className);
	}

	public static void setClickable(Object info, boolean clickable) {
		((AccessibilityNodeInfo) info).setClickable(clickable);
	}

	public static void setContentDescription(Object info, CharSequence contentDescription) {
		((AccessibilityNodeInfo) info).setContentDescription(contentDescription);
	}

	public static void setEnabled(Object info, boolean enabled) {
		((AccessibilityNodeInfo) info).setEnabled(enabled);
	}

	public static void setFocusable(Object info, boolean focusable) {
		((AccessibilityNodeInfo) info).setFocusable(focusable);
	}

	public static void setFocused(Object info, boolean focused) {
		((AccessibilityNodeInfo) info).setFocused(focused);
	}

	public static void setLongClickable(Object info, boolean longClickable) {
		((AccessibilityNodeInfo) info).setLongClickable(longClickable);
	}

	public static void setPackageName(Object info, CharSequence packageName) {
		((AccessibilityNodeInfo) info).setPackageName(packageName);
	}

	/**
	 * Parent, child and source link the node to real View objects; this is how the node is tied
	 * into the view hierarchy.
	 */
	public static void setParent(Object info, View parent) {
		((AccessibilityNodeInfo) info).setParent(parent);
	}

	public static void setScrollable(Object info, boolean scrollable) {
		((AccessibilityNodeInfo) info).setScrollable(scrollable);
	}

	public static void setSelected(Object info, boolean selected) {
		((AccessibilityNodeInfo) info).setSelected(selected);
	}

	public static void setSource(Object info, View source) {
		((AccessibilityNodeInfo) info).setSource(source);
	}

	/**
	 * Returns the node to the platform pool; the handle must not be used afterwards, since obtain
	 * may hand the same object out again.
	 */
	public static void recycle(Object info) {
		((AccessibilityNodeInfo) info).recycle();
	}
}
