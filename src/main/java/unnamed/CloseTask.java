/*
 * An AsyncTask that closes an AutoCloseCursor off the calling thread, then closes the cursor's
 * query if it has one.
 */
package unnamed;

import android.os.AsyncTask;

class CloseTask extends AsyncTask<Void, Void, Void> {
    final AutoCloseCursor source;

    CloseTask(AutoCloseCursor source) {
        this.source = source;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return closeInBackground(params);
    }

    protected Void closeInBackground(Void... params) {
        // Any failure while closing the cursor is swallowed, so the query close below still runs.
        try {
            if (!source.isClosed())
                AutoCloseCursor.closeInternal(source);

        } catch (Throwable ignored) {
        }

        if (source.query != null) {
	        source.query.close();
        }
        return null;
    }
}
