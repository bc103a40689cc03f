/*
 * Keeps one canvas view and its container in static fields so another screen can later detach the
 * canvas and take it over. setCanvas stores the pair. takeCanvas removes the view from the
 * container and returns it, and cleanup removes it when both are set. Either of those clears both
 * fields, so hasCanvas then reports false.
 */
package unnamed;

import android.view.ViewGroup;

import com.galvidex.mango.views.LayeredCanvasView;

public class CanvasHelper {

    private static ViewGroup canvasContainer;
    private static LayeredCanvasView canvasView;
    public static boolean canvasEnabled;

    public static void cleanup() {
        AppLogger.getLogger().info("CanvasHacker: cleanup");
        if (canvasView != null && canvasContainer != null) {
            canvasContainer.removeView(canvasView);
        }

        canvasView = null;
        canvasContainer = null;
    }

    public static void setCanvas(LayeredCanvasView canvas, ViewGroup container) {
        canvasView = canvas;
        canvasContainer = container;
    }

    public static LayeredCanvasView takeCanvas() {
        Assertions.check(DebugFlags.enabled && canvasView != null, "canvas view is null!");
        Assertions.check(DebugFlags.enabled && canvasContainer != null, "canvas view container is null!");

        // The view is detached first so the caller can add it to another parent.
        canvasContainer.removeView(canvasView);
        LayeredCanvasView result = canvasView;
        canvasView = null;
        canvasContainer = null;

        return result;
    }

    public static boolean hasCanvas() {
        return canvasView != null;
    }
}
