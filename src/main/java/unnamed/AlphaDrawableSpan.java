package unnamed;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * General class for {@link android.text.style.DynamicDrawableSpan}s that
 * provides a way of modifying the alpha of {@link android.graphics.drawable.Drawable}s.
 *
 * @param <T>	The type of the {@link android.graphics.drawable.Drawable}.
 */
public abstract class AlphaDrawableSpan<T extends Drawable> extends DynamicDrawableSpan {

    /**
     * The {@link android.graphics.drawable.Drawable} object.
     */
    protected T drawable;

    /**
     * Applies an alpha to the {@link android.graphics.drawable.Drawable} object.
     *
     * @param alpha	The alpha value to set.
     */
    public void applyAlpha(int alpha) {
        // Subclasses must assign drawable before this runs; while it is still null the call throws
        // NullPointerException.
        drawable.setAlpha(alpha);
    }
}
