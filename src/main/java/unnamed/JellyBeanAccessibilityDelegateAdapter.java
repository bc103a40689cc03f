/*
 * Forwards each framework accessibility callback to an AccessibilityDelegateCompat. Events, views
 * and action arguments pass through unchanged. The node info arrives as an untyped framework
 * object and is wrapped in AccessibilityNodeInfoCompat. The node provider goes the other way and
 * is unwrapped from its compat type. Booleans from the delegate are returned as they are.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Passes framework accessibility callbacks to the compat delegate, wrapping or unwrapping
 * framework objects where their types differ.
 */
class JellyBeanAccessibilityDelegateAdapter implements AccessibilityDelegateListener{
	final AccessibilityDelegateCompat compat;
	final AccessibilityDelegateCompat.JellyBeanImpl impl;
	JellyBeanAccessibilityDelegateAdapter(AccessibilityDelegateCompat.JellyBeanImpl impl, AccessibilityDelegateCompat compat){
		this.impl = impl;
		this.compat = compat;
	}
	@Override public boolean dispatchPopulateAccessibilityEvent(
			View host, AccessibilityEvent event) {
		
		// True from the delegate means population is complete and dispatch stops.
		return compat.dispatchPopulateAccessibilityEvent(host, event);
	}

	@Override public void onInitializeAccessibilityEvent(View host,
			AccessibilityEvent event) {
		compat.onInitializeAccessibilityEvent(host, event);
	}

	@Override public void onInitializeAccessibilityNodeInfo(View host,
			Object info) {
		// The wrapper is built on each call around the framework object, so the delegate's changes
		// go to the framework node.
		compat.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
	}

	@Override public void onPopulateAccessibilityEvent(View host,
			AccessibilityEvent event) {
		compat.onPopulateAccessibilityEvent(host, event);
	}

	@Override public boolean onRequestSendAccessibilityEvent(ViewGroup host,
			View child, AccessibilityEvent event) {
		// The delegate's answer decides whether the child's event is passed on up.
		return compat.onRequestSendAccessibilityEvent(host, child, event);
	}

	@Override public void sendAccessibilityEventType(View host, int eventType) {
		compat.sendAccessibilityEventType(host, eventType);
	}

	@Override public void sendAccessibilityEvent(View host, AccessibilityEvent event) {
		compat.sendAccessibilityEvent(host, event);
	}

	@Override public Object getAccessibilityNodeProvider(View host) {
		// Returns the framework provider inside the wrapper, or null when the delegate supplies
		// none.
		AccessibilityNodeProviderCompat provider = compat.getAccessibilityNodeProvider(host);
		return (provider != null) ? provider.getProvider() : null;
	}

	@Override public boolean performAccessibilityAction(View host, int action,
			Bundle args) {
		// True when the delegate handled the action.
		return compat.performAccessibilityAction(host, action, args);
	}

}
