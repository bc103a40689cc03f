/*
 * Adapts AccessibilityNodeProvider to a callback: each overridden method passes its arguments
 * unchanged to a matching delegate call and returns the result. The results are cast to the types
 * Android expects, so a delegate that returns another type fails with ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

final class NodeProviderAdapter
    extends AccessibilityNodeProvider
{
    
    
    final CallbackFactory.Callback delegate;
    
    NodeProviderAdapter(CallbackFactory.Callback delegate)
    {
        this.delegate = delegate;
    }
    
    
    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId)
    {
        return (AccessibilityNodeInfo) delegate.callInt(virtualViewId);
    }
    
    
    @Override
    @SuppressWarnings("unchecked")
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId)
    {
        // The raw List cast returns the delegate's list without checking its elements, so a wrong
        // element fails only where it is later read.
        return (List<AccessibilityNodeInfo>) (List) delegate.callList(text, virtualViewId);
    }
    
    
    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments)
    {
        return delegate.callBundle(virtualViewId, action, arguments);
    }
}
