package unnamed;

/**
 * Holds the callback that a screen with the content bar implements.
 */
public final class ContentBarController {

    private ContentBarController() {
    }

    /**
     * The content bar's host: checks recipients for the input panels. What the canvas sends and
     * its state changes reach the host through ContentCreationFragment's listener interfaces.
     */
    public interface Callback extends CanvasInputFragment.Callback {
    }
}
