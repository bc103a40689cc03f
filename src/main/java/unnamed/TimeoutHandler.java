/*
 * Handler bound to a given looper that calls the listener's onTimeout when a message with what
 * equal to 1 is handled there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimeoutHandler extends Handler{
	
	final TimeoutListener listener;
	
	TimeoutHandler(TimeoutListener listener, Looper looper){
		super(looper);
		this.listener = listener; 
	}
	
	
	@Override public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:{
				listener.onTimeout();
				break;
			}
		    // Any other code goes to Handler's default handling, which does nothing.
		    default: super.handleMessage(msg);
	    }
	}

}
