/*
 * Forwards accessibility calls to a delegate that callers hold only as Object, casting it back to
 * View.AccessibilityDelegate on each call, so anything else passed in fails with
 * ClassCastException. createDelegate and createDelegateBridge produce such objects. The listener
 * interface lists seven callbacks that mirror the seven forwarding methods, with node info
 * likewise typed as Object.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityDelegateHelper {
    /**
     * Returns a stock platform delegate whose methods give the view's default accessibility
     * handling.
     */
    public static Object createDelegate() {
        return new View.AccessibilityDelegate();
    }

    /**
     * The bridge is built around the listener and returned only as Object, to be passed back into
     * the forwarding methods.
     */
    public static Object createDelegateBridge(AccessibilityDelegateListener listener) {
        return new AccessibilityDelegateBridge(listener);
    }

    public static boolean dispatchPopulateEvent(Object delegate, View host, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).dispatchPopulateAccessibilityEvent(host, event);
    }

    public static void initializeEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityEvent(host, event);
    }

    /**
     * info must really be an AccessibilityNodeInfo, or the second cast throws.
     */
    public static void initializeNodeInfo(Object delegate, View host, Object info) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info);
    }

    public static void populateEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onPopulateAccessibilityEvent(host, event);
    }

    /**
     * Returns the delegate's answer on whether group should pass child's event on.
     */
    public static boolean requestSendEvent(Object delegate, ViewGroup group, View child, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).onRequestSendAccessibilityEvent(group, child, event);
    }

    public static void sendEvent(Object delegate, View host, int eventType) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEvent(host, eventType);
    }

    public static void sendEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEventUnchecked(host, event);
    }

    public interface AccessibilityDelegateListener {
        boolean onPopulateEventDispatch(View host, AccessibilityEvent event);

        boolean onRequestSendEvent(ViewGroup group, View child, AccessibilityEvent event);

        void onInitializeEvent(View host, AccessibilityEvent event);

        void onInitializeNodeInfo(View host, Object info);

        void onPopulateEvent(View host, AccessibilityEvent event);

        void onSendEvent(View host, int eventType);

        void onSendEventUnchecked(View host, AccessibilityEvent event);
    }
}
