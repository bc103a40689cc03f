/*
 * Adapts the listener interface of AccessibilityDelegateHelper onto an
 * AccessibilityDelegateCompat. Each callback forwards its arguments to the compat method with the
 * matching purpose, and the two boolean callbacks return the compat's answer unchanged. The one
 * conversion happens in node-info initialization, where the untyped info object is wrapped first.
 * Both collaborators are fixed at construction, and the methods here call only compat.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityDelegateAdapter implements AccessibilityDelegateHelper.AccessibilityDelegateListener {
    final AccessibilityDelegateCompat.IcsImpl listener;
    final AccessibilityDelegateCompat compat;

    AccessibilityDelegateAdapter(AccessibilityDelegateCompat.IcsImpl listener, AccessibilityDelegateCompat compat)
    {
        this.listener = listener;
        this.compat = compat;
    }

    @Override
    public boolean onPopulateEventDispatch(View view, AccessibilityEvent event)
    {
        return compat.dispatchPopulateAccessibilityEvent(view, event);
    }

    @Override
    public void onInitializeEvent(View view, AccessibilityEvent event)
    {
        compat.onInitializeAccessibilityEvent(view, event);
    }

    @Override
    public void onInitializeNodeInfo(View view, Object info)
    {
        // The raw node info object is wrapped in an AccessibilityNodeInfoCompat before it is handed to the compat
        // delegate, which expects the wrapped form.
        compat.onInitializeAccessibilityNodeInfo(view, new AccessibilityNodeInfoCompat(info));
        return;
    }

    @Override
    public void onPopulateEvent(View view, AccessibilityEvent event)
    {
        compat.onPopulateAccessibilityEvent(view, event);
    }

    @Override
    public boolean onRequestSendEvent(ViewGroup group, View view, AccessibilityEvent event)
    {
        return compat.onRequestSendAccessibilityEvent(group, view, event);
    }

    @Override
    public void onSendEvent(View view, int eventType)
    {
        // The int variant goes to sendAccessibilityEventType, and the event-object variant below
        // goes to sendAccessibilityEvent. The listener method names do not mirror the compat
        // names, so check the pairing when editing.
        compat.sendAccessibilityEventType(view, eventType);
    }

    @Override
    public void onSendEventUnchecked(View view, AccessibilityEvent event)
    {
        compat.sendAccessibilityEvent(view, event);
    }
}
