/*
 * AsyncTask that stores a byte array as the extra for one thread id on a background thread via
 * ConversationContactQueries.setBytes. It then hands the boolean outcome to verifySaved on the
 * main thread.
 */
package unnamed;

import android.os.AsyncTask;

public class ThreadExtraSaveTask extends AsyncTask<Void, Void, Boolean>
{

    private final long   threadId;
    private final byte[] extraBytes;

    public ThreadExtraSaveTask(final long threadId, final byte[] bytes)
    {
        super();
        this.threadId = threadId;
        this.extraBytes = bytes;

    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return saveInBackground(params);
    }

    protected Boolean saveInBackground(Void... v)
    {
        return ConversationContactQueries.setBytes(threadId, extraBytes);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        verifySaved(result);
    }

    protected void verifySaved(Boolean success)
    {

        Preconditions.require(DebugFlags.enabled && success, "thread extra was not saved for some reason !");
    }
}
