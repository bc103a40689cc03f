/*
 * Closes an AsyncCloseCursor off the main thread. If the owner is not already closed, it calls
 * superClose and logs any throwable. It then closes the owner's schema when that is present.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.logging.Level;

class StreamCloseTask extends AsyncTask<Void, Void, Void> {
    final AsyncCloseCursor owner;

    StreamCloseTask(final AsyncCloseCursor owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (!owner.isClosed()) owner.superClose();
        } catch (Throwable e) {
            AppLogger.getInstance().logException(Level.SEVERE, e);
        }
        // The schema is closed even when superClose failed, because the throwable is caught above.
        if (owner.schema != null) owner.schema.close();
        return null;
    }
}
