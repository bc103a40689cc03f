package unnamed;

import android.os.Message;

import com.galvidex.mango.views.layers.LayerVideo;

/**
 * Pauses or resumes a video layer on the main thread: 11803 carries whether the canvas is visible,
 * 1024 and 1025 tell that the app came to the foreground or went to the background.
 */
public class ResponseRunnable implements Runnable {
    final LayerVideo video;
    final Message message;

    public ResponseRunnable(LayerVideo video, Message message) {
        this.video = video;
        this.message = message;
    }

    @Override
    public void run() {
        switch (message.what) {
            case 11803:
                if (message.obj != null) {
                    video.setVideoPaused(!(Boolean) message.obj);
                }
                break;
            case 1024:
                video.setVideoPaused(false);
                break;
            case 1025:
                video.setVideoPaused(true);
                break;
        }
    }
}
