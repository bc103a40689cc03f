package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * This class helps to use {@link android.view.View.AccessibilityDelegate} class
 * from compatibility lib in a backward compatible way.
 *
 */
class JellyBeanAccessibilityDelegateHelper {

    /**
     * Mirrors the View.AccessibilityDelegate callbacks, with Object in place of the node info and
     * node provider types.
     */
    public interface AccessibilityDelegateListener {

        /**
         * Get the node provider for this host, or null if it does not have one.
         */
        Object getNodeProvider(View host);

        /**
         * Initialize the node info of this host.
         */
        void initializeNodeInfo(View host, Object info);

        /**
         * Send an accessibility event of the specified type.
         */
        void sendEvent(View host, int eventType);

        /**
         * Perform the specified action on the host.
         */
        boolean performAction(View host, int action,
                              Bundle arguments);

        /**
         * Determines if this view should send a given accessibility view event.
         */
        boolean requestSendEvent(ViewGroup host, View child, AccessibilityEvent event);

        /**
         * Determines if this view should dispatch a populate accessibility event to its
         * descending subtree.
         */
        boolean dispatchEvent(View host, AccessibilityEvent event);

        /**
         * Initialize the specified accessibility event in the current host.
         */
        void onInitializeEvent(View host, AccessibilityEvent event);

        /**
         * Initialize the accessibility event of the specified type.
         */
        void onPopulateEvent(View host, AccessibilityEvent event);

        /**
         * Sends an accessibility event from the current host.
         */
        void onSendEvent(View host, AccessibilityEvent event);

    }


    /**
     * The result must be handed back to the static helpers below, which cast it to
     * View.AccessibilityDelegate. Any other object fails there with ClassCastException.
     */
    public static Object newAccessibilityDelegate(final AccessibilityDelegateListener listener) {
        return new AccessibilityDelegateBridge(listener);
    }


    /**
     * The framework's default delegate returns null when there is no provider.
     */
    public static Object getAccessibilityNodeProvider(Object accessibilityDelegate, final View host) {
        return ((View.AccessibilityDelegate) accessibilityDelegate).getAccessibilityNodeProvider(host);
    }

    /**
     * Returns whatever the delegate reports. The default implementation passes the action on to
     * the host view.
     */
    public static boolean performAccessibilityAction(Object accessibilityDelegate, View host, int action, Bundle args) {
        return ((View.AccessibilityDelegate) accessibilityDelegate).performAccessibilityAction(host, action, args);
    }
}
