/*
 * Makes sure one media object's file is on local disk, downloading it only when needed, then lets
 * the subclass react through onDownloadComplete and removes the object's URL from the saved
 * downloads store. A task can be written with toJson and rebuilt by the JSON constructor, and two
 * tasks are equal when their media objects are. A failed download deletes any partial file and
 * posts the error Message on the event bus instead of calling onDownloadComplete.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadMediaObjectRunnable implements Runnable {

    private MediaObject mediaObject;

    public DownloadMediaObjectRunnable(MediaObject mediaObject) {
        Assertions.check(DebugFlags.enabled && mediaObject != null, "null media object");
        this.mediaObject = mediaObject;
    }

    /**
     * The media object is read back from the string field that toJson writes; a missing field
     * throws JSONException.
     */
    public DownloadMediaObjectRunnable(JSONObject json) throws JSONException {
        mediaObject = fromJson(json);
    }

    public void run() {
        AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable: starting a task for: " + mediaObject);
        // With no local path yet, the expected path is computed and adopted if a file already
        // exists there; with a path already set, only a missing file triggers a download.
        if (TextUtils.isEmpty(mediaObject.getLocalPath())) {
            String localPath = MediaObjectDownloadManager.getLocalPath(mediaObject);
            //check if media object is already downloaded
            if (MediaObjectDownloadManager.fileExists(localPath)) {
                mediaObject.setLocalPath(localPath);
                AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable: not downloading, because it is already on disk " + mediaObject);
                // Completion is signalled before the saved download entry is removed, on both the
                // skip and the success paths.
                onDownloadComplete();
                SavedDownloadsStore.getInstance().removeDownload(mediaObject.getUrl());
            } else {
                downloadFile();
            }
        } else {
            if (!MediaObjectDownloadManager.fileExists(mediaObject.getLocalPath())) {
                downloadFile();
            } else {
                AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable: not downloading, because it is already on disk " + mediaObject);
                onDownloadComplete();
                SavedDownloadsStore.getInstance().removeDownload(mediaObject.getUrl());
            }
        }
    }

    private void downloadFile() {
        AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable:  downloading: " + mediaObject);
        // The local path is assigned before the request, so the download writes to the same path
        // that is checked afterwards and deleted on failure.
        mediaObject.setLocalPath(MediaObjectDownloadManager.getLocalPath(mediaObject));
        FileDownloadRequest fileDownloadRequest = new FileDownloadRequest(mediaObject.getUrl(), mediaObject.getLocalPath());
        Message msg = fileDownloadRequest.executeSync();
        if (MessageUtils.isError(msg)) {
            AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable: Download failed for: " + mediaObject);
            File localFile = new File(mediaObject.getLocalPath());
            // Removing a partial file keeps a later run from treating it as already downloaded,
            // since run only checks that the file exists.
            if (localFile.exists()) {
                localFile.delete();
            }
            EventBus.getInstance().post(msg);
        } else {
            Assertions.check(DebugFlags.enabled && MediaObjectDownloadManager.fileExists(mediaObject.getLocalPath()),
                    "download was successful, but the file was not written to disk!");
            AppLogger.getLogger().log(Level.INFO, "DownloadMediaObjectRunnable: Download successful for: " + mediaObject + ", saving external file for further use!");
            onDownloadComplete();
            SavedDownloadsStore.getInstance().removeDownload(mediaObject.getUrl());
        }
    }

    protected abstract void onDownloadComplete();

    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The media object is nested as a JSON string, not an object, matching what fromJson reads
        // with getString.
        json.put("mediaObject", mediaObject.toJson().toString());
        return json;
    }

    protected static MediaObject fromJson(JSONObject jsonObject) throws JSONException {
        return MediaObject.fromJson(jsonObject.getString("mediaObject"));
    }

    protected MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadMediaObjectRunnable) {
            return ((DownloadMediaObjectRunnable) o).getMediaObject().equals(getMediaObject());
        }
        // Any object that is not such a task falls back to identity comparison.
        return super.equals(o);
    }
}
