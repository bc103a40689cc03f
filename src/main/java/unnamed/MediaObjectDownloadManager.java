/*
 * Turns media objects into download tasks, saves them, runs them on a shared thread pool, and
 * rebuilds them from the saved store after a restart. A process-wide singleton owns a bounded work
 * queue and an executor. reset shuts both down so the next getInstance call starts fresh.
 * enqueueMessages builds tasks through createTasks and TaskFactory, persists them, and then
 * submits each one through startTask, which skips a task already waiting in the queue.
 * restoreSavedDownloads reads the store back through TaskFactory.createFromJson. The static
 * helpers derive local file paths from the server URL.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initiates a download for every media object contained in a pending message.
 */
public final class MediaObjectDownloadManager {

    /**
     * Read and replaced only inside synchronized static methods, so access is guarded by the class
     * lock.
     */
    private static MediaObjectDownloadManager instance;

    private LinkedBlockingQueue<Runnable> queue;
    private ThreadPoolExecutor executor;

    private MediaObjectDownloadManager() {
        queue = new LinkedBlockingQueue<>(10);
        // Two core threads run tasks first. Further tasks wait in the 10-slot queue. Only when the
        // queue is full are extra threads created, up to 512, and extra threads idle for 1 second
        // are dropped. For example, with 2 tasks running and 10 waiting, the 13th task starts a
        // third thread. With 512 threads busy and the queue full, execute throws
        // RejectedExecutionException.
        this.executor = new ThreadPoolExecutor(2, 512, 1, TimeUnit.SECONDS, queue);
    }


    public static synchronized MediaObjectDownloadManager getInstance() {
        if (instance == null) {
            instance = new MediaObjectDownloadManager();
        }
        return instance;
    }


    /**
     * clear drops waiting tasks and shutdownNow interrupts running ones. Any caller still holding
     * the old instance gets RejectedExecutionException from its executor afterwards.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.queue.clear();
            instance.executor.shutdownNow();
        }
        instance = null;
    }

    /**
     * Relies on the runnable's equals, and only sees tasks still waiting in the queue. A task
     * already running, or handed straight to a new thread, is not found.
     */
    public synchronized boolean isQueued(DownloadMediaObjectRunnable downloadMediaObjectRunnable) {
        return queue.contains(downloadMediaObjectRunnable);
    }

    /**
     * A null list gives an empty list, and objects with an empty server URL are skipped. Only
     * these three types produce tasks here, and each task is tagged with the message id and
     * conversation id. Any other type trips Checks.require.
     */
    private List<DownloadMediaObjectRunnable> createTasks(List<MediaObject> mediaObjects, long pendingMessageId, long conversationId) {
        List<DownloadMediaObjectRunnable> tasks = new ArrayList<>();
        if (mediaObjects != null)
            for (MediaObject mediaObject : mediaObjects) {
                if (TextUtils.isEmpty(mediaObject.getServerUrl())) continue;
                switch (mediaObject.getType()) {
                    case TEXT_MESSAGE:
                        DownloadTextMediaObjectRunnable runnable = (DownloadTextMediaObjectRunnable) MediaObjectDownloadManager.TaskFactory.create(mediaObject);
                        runnable.setMessageId(pendingMessageId);
                        runnable.setConversationId(conversationId);
                        tasks.add(runnable);
                        break;
                    case PREVIEW_IMAGE:
                        PreviewImageDownloadTask previewDownloadTask = (PreviewImageDownloadTask) MediaObjectDownloadManager.TaskFactory.create((PreviewImageMedia) mediaObject);
                        previewDownloadTask.setMessageId(pendingMessageId);
                        previewDownloadTask.setConversationId(conversationId);
                        tasks.add(previewDownloadTask);
                        break;
                    case RICH_MEDIA:
                        DownloadRichMediaTask richMediaTask = (DownloadRichMediaTask) MediaObjectDownloadManager.TaskFactory.create((RichMediaMessage) mediaObject);
                        richMediaTask.setMessageId(pendingMessageId);
                        richMediaTask.setConversationId(conversationId);
                        tasks.add(richMediaTask);
                        break;
                    default:
                        Checks.require(false, "invalid type: " + mediaObject.getType());
                }
            }
        return tasks;
    }

    /**
     * Tasks are persisted before any is started, so a crash after submission can still restore
     * them. If saving fails, the error is only logged and the downloads still run. pendingMessages
     * must not be null.
     */
    public void enqueueMessages(List<PendingMessage> pendingMessages) {
        List<DownloadMediaObjectRunnable> tasks = new ArrayList<>();

        for (PendingMessage pendingMessage : pendingMessages) {
            List<DownloadMediaObjectRunnable> ts = createTasks(pendingMessage.getMediaObjectToDownloadList(), pendingMessage.getInternalMessageId(), pendingMessage.getConversationId());
            tasks.addAll(ts);
        }
        try {
            //Save the urls to preferences, then start execution
            SavedDownloadsStore.getInstance().persistRunnables(tasks);
        } catch (JSONException e) {
            //If this fails, the tasks will not be restored on crash
            AppLogger.getLogger().log(Level.SEVERE, e);
        }
        for (DownloadMediaObjectRunnable task : tasks) {
            startTask(task);
        }
    }

    /**
     * The cast assumes a PROFILE_PICTURE object, because TaskFactory builds another class for
     * other types and the cast would throw ClassCastException. This task is not persisted, so
     * restoreSavedDownloads will not bring it back.
     */
    public void enqueueDownload(MediaObject mediaObject) {
        DownloadProfilePictureRunnable runnable = (DownloadProfilePictureRunnable) MediaObjectDownloadManager.TaskFactory.create(mediaObject);
        startTask(runnable);
    }

    /**
     * The cast assumes a CONTACT_PICTURE object. The address info is set before submission so that
     * the task has it when it runs.
     */
    public void enqueueContactPicture(MediaObject mediaObject, String userId, DownloadContactPicture.PictureSource source, ContactFactory.ContactType contactType) {
        DownloadContactPicture runnable = (DownloadContactPicture) MediaObjectDownloadManager.TaskFactory.create(mediaObject);
        runnable.setAddressInfo(userId, contactType, source);
        startTask(runnable);
    }

    /**
     * Synchronized on the instance so the duplicate check and the submission cannot interleave
     * with another startTask call. isQueued takes the same lock again, which is allowed because
     * the lock is reentrant.
     */
    private synchronized void startTask(DownloadMediaObjectRunnable runnable) {
        if (isQueued(runnable)) {
            AppLogger.getLogger().log(Level.INFO, "MediaObjectDownloadManager: already has a task in progress for: " + runnable.getMediaObject());
            return;

        }
        executor.execute(runnable);
    }


    public static boolean fileExists(String path) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(path)) return false;
        return new File(path).exists();
    }

    /**
     * Six types resolve under the download directory and CHAT_ME_UP resolves under the cache
     * directory. An unknown type trips Checks.require and, if that returns, yields null.
     */
    public static String getLocalPath(MediaObject mediaObject) {
        String path = null;
        switch (mediaObject.getType()) {
            case TEXT_MESSAGE:
            case PREVIEW_IMAGE:
            case RICH_MEDIA:
            case PROFILE_PICTURE:
            case CONTACT_PICTURE:
            case INSTAGRAM:
                path = MediaObjectDownloadManager.buildDownloadPath(mediaObject);
                break;
            case CHAT_ME_UP:
                path = MediaObjectDownloadManager.buildChatMePath(mediaObject);
                break;
            default:
                Checks.require(false, "invalid type: " + mediaObject.getType());
        }
        return path;
    }

    /**
     * Creates the directory when it is missing. Facebook and Instagram profile photos get a
     * timestamp name, so every call returns a new path. Every other object uses the last URL
     * segment. For example, a URL ending in "/img/abc.jpg" gives the download directory, a
     * separator and "._abc.jpg".
     */
    private static String buildDownloadPath(MediaObject mediaObject) {
        File downloadDir = new File(StoragePaths.DOWNLOAD_DIR);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        String fileName;
        if (mediaObject.getType() == MediaObject.MediaType.PROFILE_PICTURE) {
            if (((PhotoMedia) mediaObject).getPhotoType() == PhotoMedia.PhotoType.FACEBOOK) {
                fileName = MediaObjectDownloadManager.getFacebookFileName((PhotoMedia) mediaObject);
            } else if (((PhotoMedia) mediaObject).getPhotoType() == PhotoMedia.PhotoType.INSTAGRAM_PROFILE) {
                fileName = MediaObjectDownloadManager.getInstagramFileName((PhotoMedia) mediaObject);
            } else {
                fileName = MediaObjectDownloadManager.getFileName(mediaObject);
            }
        } else {
            fileName = MediaObjectDownloadManager.getFileName(mediaObject);
        }
        return downloadDir.getPath() + File.separator + "._" + fileName;
    }

    private static String buildChatMePath(MediaObject mediaObject) {
        File downloadDir = new File(StoragePaths.CACHE_DIR);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        String fileName = MediaObjectDownloadManager.getFileName(mediaObject);
        return downloadDir.getPath() + File.separator + "._" + fileName;
    }

    /**
     * Takes the text after the last slash, so "h/x/y.png" gives "y.png". A URL ending in a slash
     * gives an empty name.
     */
    private static String getFileName(MediaObject mediaObject) {
        Assertions.check(DebugFlags.enabled && mediaObject != null && !TextUtils.isEmpty(mediaObject.getServerUrl()) && mediaObject.getServerUrl().contains("/"), "invalid media object: " + mediaObject);
        String url = mediaObject.getServerUrl();
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    private static String getFacebookFileName(PhotoMedia photoMedia) {
        Assertions.check(DebugFlags.enabled && photoMedia != null && !TextUtils.isEmpty(photoMedia.getServerUrl()) && photoMedia.getServerUrl().contains("/"), "invalid media object: " + photoMedia);
        // The name depends only on the current time in milliseconds, not on the URL. A time of 123
        // gives "face123.jpg", and two calls within the same millisecond give the same name.
        return String.format("face%s.jpg", String.valueOf(System.currentTimeMillis()));
    }

    private static String getInstagramFileName(PhotoMedia photoMedia) {
        Assertions.check(DebugFlags.enabled && photoMedia != null && !TextUtils.isEmpty(photoMedia.getServerUrl()) && photoMedia.getServerUrl().contains("/"), "invalid media object: " + photoMedia);
        return String.format("inst%s.jpg", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Each store entry should hold a JSON string, and entries of any other type are logged and
     * skipped. Entries are neither removed nor re-saved here. A parse failure is logged per key,
     * and the loop carries on with the rest. Submission bypasses startTask, so the duplicate check
     * here does not hold the instance lock.
     */
    public void restoreSavedDownloads() {
        long startTime = System.currentTimeMillis();
        AppLogger.getLogger().info("MediaObjectDownloadManager: started retrieval of saved downloads");
        Map<String, ?> allDownloads = SavedDownloadsStore.getInstance().getAll();
        if (allDownloads == null || allDownloads.size() == 0) {
            AppLogger.getLogger().info("MediaObjectDownloadManager: no urls found for retrieval, time:" + (System.currentTimeMillis() - startTime));
            return;
        }

        for (String key : allDownloads.keySet()) {
            try {
                Object object = allDownloads.get(key);
                if (!(object instanceof String)) {
                    AppLogger.getLogger().severe("MediaObjectDownloadManager: found invalid field in downloading preferences " + object.toString());
                    continue;
                }
                String json = (String) object;
                AppLogger.getLogger().info("MediaObjectDownloadManager: retrieving saved download: " + key);
                JSONObject requestJson = new JSONObject(json);
                // DownloadMediaObjectRunnable.fromJson is used only to learn the media type. The
                // whole JSON then goes to that type's task constructor.
                DownloadMediaObjectRunnable runnable = TaskFactory.createFromJson(DownloadMediaObjectRunnable.fromJson(requestJson), requestJson);
                if (isQueued(runnable)) {
                    AppLogger.getLogger().log(Level.INFO, "MediaObjectDownloadManager: already has a task in progress for: " + runnable.getMediaObject());
                    continue;
                }
                executor.execute(runnable);
            } catch (JSONException e) {
                //Should not happen.
                AppLogger.getLogger().severe("MediaObjectDownloadManager: Cannot parse json for url " + key);
                AppLogger.getLogger().log(Level.SEVERE, e);
            }
        }
        AppLogger.getLogger().info("MediaObjectDownloadManager: finished retrieval of saved downloads, time:" + (System.currentTimeMillis() - startTime));
    }


    /**
     * Maps each media type to its download task class; create and createFromJson must cover the
     * same types. An unknown type trips Checks.require and, if that returns, yields null.
     */
    static final class TaskFactory {

        /**
         * Casts the object to the class each type expects. An object whose class does not match
         * its reported type throws ClassCastException.
         */
        public static DownloadMediaObjectRunnable create(MediaObject mediaObject) {
            switch (mediaObject.getType()) {
                case TEXT_MESSAGE:
                    return new DownloadTextMediaObjectRunnable((TextMessage) mediaObject);
                case PREVIEW_IMAGE:
                    return new PreviewImageDownloadTask((PreviewImageMedia) mediaObject);
                case RICH_MEDIA:
                    return new DownloadRichMediaTask((RichMediaMessage) mediaObject);
                case PROFILE_PICTURE:
                    return new DownloadProfilePictureRunnable((PhotoMedia) mediaObject);
                case CONTACT_PICTURE:
                    return new DownloadContactPicture((ContactPictureMedia) mediaObject);
                case INSTAGRAM:
                    return new ConversationAction((InstagramAccount) mediaObject);
                default:
                    Checks.require(false, "unknown type: " + mediaObject.getType());
            }
            return null;
        }

        /**
         * mediaObject is used only to choose the task class. The task's state comes entirely from
         * json.
         */
        public static DownloadMediaObjectRunnable createFromJson(MediaObject mediaObject, JSONObject json) throws JSONException {
            switch (mediaObject.getType()) {
                case TEXT_MESSAGE:
                    return new DownloadTextMediaObjectRunnable(json);
                case PREVIEW_IMAGE:
                    return new PreviewImageDownloadTask(json);
                case RICH_MEDIA:
                    return new DownloadRichMediaTask(json);
                case PROFILE_PICTURE:
                    return new DownloadProfilePictureRunnable(json);
                case CONTACT_PICTURE:
                    return new DownloadContactPicture(json);
                case INSTAGRAM:
                    return new ConversationAction(json);
                default:
                    Checks.require(false, "unknown type: " + mediaObject.getType());
            }
            return null;
        }
    }

}
