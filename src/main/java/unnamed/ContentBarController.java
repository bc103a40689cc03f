package unnamed;

/**
 * Holds the callback that a screen with the content bar implements.
 */
public final class ContentBarController {

    private ContentBarController() {
    }

    /**
     * The content bar's host: checks recipients for the input panels and takes what the canvas
     * sends.
     */
    public interface Callback extends CanvasInputFragment.Callback {
        long getThreadId();

        void onCanvasClosed();

        void onPressAndHoldChanged(boolean active);

        void sendMessage(Layer layer);

        void setProfileHidden(boolean hidden);
    }
}
