package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Helper for accessing {@link EdgeEffect} instances held as untyped references.
 */
class EdgeEffectCompat {
    /**
     * Callers hold the effect as Object; every helper casts it back, so another type throws
     * ClassCastException.
     */
    public static Object create(Context context) {
        return new EdgeEffect(context);
    }

    public static void setSize2(Object edgeEffect, int width, int maxHeight) {
        ((EdgeEffect)edgeEffect).setSize(width, maxHeight);
    }

    public static boolean isFinished2(Object edgeEffect) {
        return ((EdgeEffect)edgeEffect).isFinished();
    }

    public static void finish2(Object edgeEffect) {
        ((EdgeEffect)edgeEffect).finish();
    }

    public static boolean onPull2(Object edgeEffect, float deltaDistance) {
        ((EdgeEffect)edgeEffect).onPull(deltaDistance);
        // Always true, regardless of the effect's state; onAbsorb2 likewise.
        return true;
    }

    public static boolean onRelease2(Object edgeEffect) {
        EdgeEffect edge = (EdgeEffect)edgeEffect;
        edge.onRelease();
        // Reports whether the effect has finished after release, not whether release changed
        // anything.
        return edge.isFinished();
    }

    public static boolean onAbsorb2(Object edgeEffect, int velocity) {
        ((EdgeEffect)edgeEffect).onAbsorb(velocity);
        return true;
    }

    public static boolean draw2(Object edgeEffect, Canvas canvas) {
        return ((EdgeEffect)edgeEffect).draw(canvas);
    }
}
