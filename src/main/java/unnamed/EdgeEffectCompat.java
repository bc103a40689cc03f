/*
 * Each static method casts its Object argument to EdgeEffect and forwards the call; passing any
 * other type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Helper for accessing {@link EdgeEffect} instances held as untyped references.
 */
class EdgeEffectCompat {
    public static Object create(Context context) {
        return new EdgeEffect(context);
    }

    public static void setSize(Object edgeEffect, int width, int maxHeight) {
        ((EdgeEffect)edgeEffect).setSize(width, maxHeight);
    }

    public static boolean isFinished(Object edgeEffect) {
        return ((EdgeEffect)edgeEffect).isFinished();
    }

    public static void finish(Object edgeEffect) {
        ((EdgeEffect)edgeEffect).finish();
    }

    public static boolean onPull(Object edgeEffect, float deltaDistance) {
        ((EdgeEffect)edgeEffect).onPull(deltaDistance);
        // Always true, regardless of the effect's state; onAbsorb likewise.
        return true;
    }

    public static boolean onRelease(Object edgeEffect) {
        EdgeEffect edge = (EdgeEffect)edgeEffect;
        edge.onRelease();
        // Reports whether the effect is finished right after the release, rather than a constant.
        return edge.isFinished();
    }

    public static boolean onAbsorb(Object edgeEffect, int velocity) {
        ((EdgeEffect)edgeEffect).onAbsorb(velocity);
        return true;
    }

    public static boolean draw(Object edgeEffect, Canvas canvas) {
        // Passes through EdgeEffect.draw, which returns true while the effect still needs more
        // frames.
        return ((EdgeEffect)edgeEffect).draw(canvas);
    }
}
