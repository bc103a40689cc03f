/*
 * Remembers the last bitmap passed to setImageBitmap and notifies an optional listener when a
 * non-null one is shown.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ReactiveImageView extends ImageView {

    protected Bitmap bitmap;
    protected ImageLoadedListener imageLoadedListener;

    public interface ImageLoadedListener {
        void onImageLoaded();
    }

    public ReactiveImageView(Context context) {
        super(context);
    }

    public ReactiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactiveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageLoadedListener(ImageLoadedListener imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Stored even when null, so getBitmap returns null after clearing; images set through
        // other setters are not recorded here.
        bitmap = bm;
        super.setImageBitmap(bm);

        // Notified after the image is applied; clearing with null never notifies.
        if(null != bm && imageLoadedListener != null) {

            imageLoadedListener.onImageLoaded();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
