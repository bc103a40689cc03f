package unnamed;

import android.os.Message;

public interface RequestCallback
{
    /**
     * Receives the finished request and the Message its response was parsed into.
     */
    public void onRequestCompleted(ApiResponse2 callBack, Message m);
}
