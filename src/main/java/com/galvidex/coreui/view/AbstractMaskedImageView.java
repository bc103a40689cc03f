package com.galvidex.coreui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import java.util.logging.Level;

import unnamed.AppLogger;

/**
 * An image view that crops bitmaps to a centered square and masks them
 * with a drawable resource.
 */
public abstract class AbstractMaskedImageView extends ReactiveImageView {

	public AbstractMaskedImageView(Context context) {
		super(context);
	}

	public AbstractMaskedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractMaskedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(final Bitmap bm) {
		// Every bitmap is replaced by its masked square copy. A null or empty bitmap clears the
		// image.
		super.setImageBitmap(createMaskedBitmap(bm, getContext()));
	}
	
	/**
	 * Creates the masked bitmap, i.e. the square bitmap cut out by the mask.
	 *
	 * @param bitmap the bitmap that has been loaded
	 * @param context the context
	 * @return the masked bitmap, i.e. the bitmap result of the merge
	 */
	private Bitmap createMaskedBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
			return null;
		}

		// The square side is the shorter side of the bitmap.
		int size = bitmap.getWidth();
		if (bitmap.getHeight() < bitmap.getWidth()) {
			size = bitmap.getHeight();
		}
		
		Bitmap l_dstBitmap = null;
		try {
			// A new bitmap will be created that will represent the actual image
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
            l_dstBitmap = Bitmap.createBitmap(size, size, config); 
            Canvas l_dstCanvas = new Canvas(l_dstBitmap);
            // These center the square inside the source. For example, a 400x300 bitmap gives size
            // 300, l_x 50 and l_y 0, so the source area is (50,0)-(350,300).
            int l_x = (bitmap.getWidth() - size) / 2;
            int l_y = (bitmap.getHeight() - size) / 2;
            // This is the source area of the bitmap; it is scaled into dstRectMask at the draw
            // below.
            Rect dstRect = new Rect(l_x, l_y, l_x + size, l_y + size); 

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
        
            // used for drawing the mask
            Paint masked_paint = paint;
            // masked_paint is the same object as paint, and setFlags replaces the anti-alias and
            // dither settings made above.
            masked_paint = applyPaintFlags(masked_paint);
            masked_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // used for drawing the result as an original image
            Paint original_paint = new Paint();
            original_paint = applyPaintFlags(original_paint);
            original_paint.setAntiAlias(true);
            original_paint.setDither(true);
                    
            /* Load mask, i.e. what will be cropped around the image */
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), getMaskResId());
            Rect dstRectMask = new Rect(0, 0, l_dstCanvas.getWidth(), l_dstCanvas.getHeight());

            // Clears the canvas to transparent, so pixels outside the mask stay transparent.
            l_dstCanvas.drawARGB(0, 0, 0, 0);
            // The mask must be drawn first. SRC_IN then keeps bitmap pixels only where the mask
            // has alpha, scaled by that alpha.
            l_dstCanvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), dstRectMask, original_paint);
            l_dstCanvas.drawBitmap(bitmap, dstRect, dstRectMask, masked_paint);
        } catch (NullPointerException e) {
			// On failure the result is whatever was allocated: null if creating the bitmap failed,
			// or a partly drawn bitmap.
			AppLogger.getInstance().log(Level.SEVERE, e);
		} catch (OutOfMemoryError o) {
			AppLogger.getInstance().log(Level.SEVERE, o);
		}

		return l_dstBitmap;
	}

	/**
	 * Applies the paint flags ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG.
	 * 
	 * @param paint
	 *            the paint to apply the flags to
	 * @return the paint to which the flags have been applied
	 */
	private static Paint applyPaintFlags(Paint paint) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
					| Paint.FILTER_BITMAP_FLAG);
		} else {
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
					| Paint.FILTER_BITMAP_FLAG);
		}
		return paint;
	}
	
	/**
	 * Defines the mask resource id to be applied on images
	 * 
	 * @return the mask resource id
	 */
	protected abstract int getMaskResId();
}
