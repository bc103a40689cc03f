package unnamed;

/**
 * Callbacks of the camera module: a video recording starts, a recorded video is ready, a picture
 * is saved.
 */
public interface ChatActionListener {

    /**
     * invoked when a video recording starts
     */
    void onRecordingStarted();

    /**
     * a recorded video is ready at videoPath, taken with the camera cameraId
     */
    void onStatus(String videoPath, int cameraId);

    /**
     * invoked when a picture was saved at path
     */
    void onPictureSaved(final String path);
}
