/*
 * Callback receiving the finished request and the Message holding its result.
 */
package unnamed;

import android.os.Message;

public interface RequestCallback
{
    public void onRequestCompleted(AbstractRequest callBack, Message m);
}
