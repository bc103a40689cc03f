/*
 * Bridges a callback interface to an AccessibilityNodeProviderCompat. Actions are forwarded
 * unchanged, and node results are unwrapped to the objects returned by getInfo.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards calls to the browser host and unwraps each AccessibilityNodeInfoCompat to its value for the caller.
 */
class ServiceCallbackAdapter
    implements CallbackFactory.Callback
{
    final Object connectionCallback;
    
    final AccessibilityNodeProviderCompat browser;
    
    ServiceCallbackAdapter( Object connectionCallback, AccessibilityNodeProviderCompat browser )
    {
        this.connectionCallback = connectionCallback;
        this.browser = browser;
    }

    @Override
    public boolean callBundle( int resourceId, int type, Bundle args )
    {
        // Returns whatever the provider reports for the action on that node id.
        return this.browser.performAction( resourceId, type, args );
    }

    @Override
    public List<Object> callList( String path, int arg ) {
        // Builds a new list of the unwrapped nodes in the provider's order, so the caller gets
        // getInfo values rather than compat wrappers.
        List<AccessibilityNodeInfoCompat> listResult = this.browser.findAccessibilityNodeInfosByText( path, arg );
        List<Object> finalList = new ArrayList<Object> ();
        int size = listResult.size();
        for( int i = 0; i < size; i++ )
        {
            finalList.add( listResult.get( i ).getInfo());
        }

        return finalList;
    }

    @Override
    public Object callInt( int resourceId ) {
        AccessibilityNodeInfoCompat mediaResult = this.browser.createAccessibilityNodeInfo( resourceId );
        // A missing node gives null instead of calling getInfo on null.
        return mediaResult == null ? null : mediaResult.getInfo();
        
    }
}
