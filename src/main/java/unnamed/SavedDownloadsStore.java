/*
 * A lazily created singleton over one private SharedPreferences file. It stores each download
 * runnable as its JSON string, keyed by the media object's URL. It can persist a batch, remove one
 * URL, clear everything, or return all entries, and each write logs how long it took.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvidex.core.app.CoreApplication;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SavedDownloadsStore {

    private static SavedDownloadsStore instance;



    private static final String LOG_TAG = SavedDownloadsStore.class.getSimpleName() + ": ";

    private SharedPreferences preferences;



    private SavedDownloadsStore() {

        // CoreApplication must already hold its core instance before the first getInstance call.
        preferences = CoreApplication.getCoreInstance().getApplicationContext()

                .getSharedPreferences("com.galvidex.core.media.objects",

                        Context.MODE_PRIVATE);

    }



    public static synchronized SavedDownloadsStore getInstance() {

        // The method is synchronized, so concurrent first calls still create only one store.
        if (instance == null) {

            instance = new SavedDownloadsStore();

        }

        return instance;

    }

    

    public void persistRunnables(List<DownloadMediaObjectRunnable> runnables) 

        throws JSONException {

        long start = System.currentTimeMillis();

        AppLogger.getLogger().info(LOG_TAG

                        + "Preparing to persist " + runnables.size() + " runnables");

        SharedPreferences.Editor editor = preferences.edit();

        // Runnables sharing a URL overwrite each other, and the last one in the list wins.
        for (DownloadMediaObjectRunnable runnable : runnables) {

            // If toJson throws, the JSONException escapes before commit. The edits are never
            // applied, so none of the batch is stored.
            editor.putString(runnable.getMediaObject().getUrl(), runnable.toJson().toString());

        }

        // commit writes synchronously and blocks the caller until the preferences file is saved.
        editor.commit();

        AppLogger.getLogger().info(LOG_TAG

                + "finished adding all runnables " + (System.currentTimeMillis() - start));

    }

    

    public void removeDownload(String url) {

        long start = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();

        // Removing a URL that was never stored changes nothing.
        editor.remove(url);

        editor.commit();

        AppLogger.getLogger().info(LOG_TAG

                + "removing from saved downloads preferences url " + url + " time: " + (System.currentTimeMillis() - start));



    }



    public void clearDownloads() {

        long start = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();

        editor.commit();

        AppLogger.getLogger().info(LOG_TAG + "clearing saved downloads time: " + (System.currentTimeMillis() - start));

    }

    

    public Map<String, ?> getAll() {

        // Values are the JSON strings written by persistRunnables, keyed by URL.
        return preferences.getAll();

    }

}
