package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Fetches user data off the main thread and saves it to AppSettings only on success.
 */
public class BackgroundLoadTask extends AsyncTask<Void, Void, UserDataFetcher.UserData> {

    private Context context;

    /**
     * Creates new instance
     *
     * @param context   <code>Context</code> instance
     */
    public BackgroundLoadTask(Context context) {
        // The context is held until the task is released, since the fetch runs with it.
        this.context = context;
    }

    /**
     * Obtains data from server.
     *
     * @param voids not used.
     * @return server data, <code>null</code> in case of error
     */
    @Override
    protected UserDataFetcher.UserData doInBackground(Void... voids) {
        UserDataFetcher.UserData data = null;
        try {
            data = UserDataFetcher.fetch(context);
        } catch (IllegalStateException | StorageException | IOException | ServerException e) {
            AppLogger.getLogger().log(Level.SEVERE, e.getMessage());
        }
        return data;
    }

    /**
     * Publishes successfully obtained data.
     *
     * @param userData server data
     */
    @Override
    protected void onPostExecute(UserDataFetcher.UserData userData) {
        // A cancelled task or a null result leaves stored settings unchanged.
        if (!isCancelled() && userData != null) {
            AppSettings.UdidFlags.setUdid(userData.getData());
        }
    }

}
