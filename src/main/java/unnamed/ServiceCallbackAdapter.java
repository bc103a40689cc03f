package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards calls to the browser host and unwraps each MediaItem to its value for the caller.
 */
class ServiceCallbackAdapter
    implements CallbackFactory.Callback
{
    final BrowserServiceHost.ConnectionCallback connectionCallback;
    
    final BrowserServiceHost browser;
    
    ServiceCallbackAdapter( BrowserServiceHost.ConnectionCallback paramConnectionCallback, BrowserServiceHost paramBrowser )
    {
        this.connectionCallback = paramConnectionCallback;
        this.browser = paramBrowser;
    }

    @Override
    public boolean callBundle( int resourceId, int type, Bundle args )
    {
        return this.browser.callBundle( resourceId, type, args );
    }

    @Override
    public List<Object> callList( String path, int arg ) {
        // The result is a new list in the same order, holding one value per item.
        List<MediaItem> listResult = this.browser.callList( path, arg );
        List<Object> finalList = new ArrayList<Object> ();
        int size = listResult.size();
        for( int i = 0; i < size; i++ )
        {
            finalList.add( listResult.get( i ).getValue());
        }

        return finalList;
    }

    @Override
    public Object callInt( int resourceId ) {
        MediaItem mediaResult = this.browser.callInt( resourceId );
        // No item becomes null rather than throwing.
        return mediaResult == null ? null : mediaResult.getValue();
        
    }
}
