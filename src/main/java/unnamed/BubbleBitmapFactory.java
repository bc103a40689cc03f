/*
 * Renders chat bubble bitmaps from a theme background: a vertically tiled pattern or a solid hex
 * color, plus an optional image at the top-left. createBubble either renders that content plainly,
 * or clips it to a nine-patch bubble shape and places it over a nine-patch shadow.
 * createSelectedBubble fills the bare shape with the selection color. Mode 400 selects the inbound
 * look. Shape and shadow nine-patches are loaded once per direction and kept in two maps keyed 0
 * for shape and 1 for shadow. The single instance is created lazily by getInstance.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;

import java.util.HashMap;
import java.util.Map;

public class BubbleBitmapFactory
{

	/**
	 * This singleton instance
	 */
	private static BubbleBitmapFactory instance;

	/**
	 * The shadow thickness value
	 */
	private static final int shadowThickness = CoreApplication.getCoreInstance()
			.getResources().getDimensionPixelSize(R.dimen.theme_shadow_thickness);

	/**
	 * A reference to a resources object
	 */
	private Resources resources;

	/**
	 * A map containing drawables for the inbound chat bubbles, keyed by index (0 = bubble, 1 = shadow)
	 */
	private Map<Integer, Drawable> inboundDrawableCache;

	/**
	 * A map containing drawables for the outbound chat bubbles, keyed by index (0 = bubble, 1 = shadow)
	 */
	private Map<Integer, Drawable> outboundDrawableCache;

	/**
	 * Each cache is sized for its two entries, shape and shadow.
	 */
	private BubbleBitmapFactory()
	{
		resources = PingerApplication.getInstance().getResources();

		inboundDrawableCache = new HashMap<Integer, Drawable>(2);
		outboundDrawableCache = new HashMap<Integer, Drawable>(2);
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static BubbleBitmapFactory getInstance()
	{
		if (instance == null)
		{
			instance = new BubbleBitmapFactory();
		}

		return instance;
	}

	/**
	 * Based on the shadow will create a bubble with or without shadow
	 * 
	 * @param bubbleBackground
	 *            the background (pattern, color and top image) of the bubble
	 * @param bubbleBounds
	 *            the bounds of the bubble
	 * @param mode
	 *            400 for an inbound bubble
	 * @param shadow
	 *            whether the bubble gets a shadow
	 * @return the bubble bitmap
	 */
	public Bitmap createBubble(ThemeBackground bubbleBackground, Rect bubbleBounds,
			int mode, boolean shadow)
	{
		if (shadow)
		{
			return createBubbleWithShadow(bubbleBackground, bubbleBounds, mode);
		}
		else
		{
			return createBubbleNoShadow(bubbleBackground, bubbleBounds);
		}
	}

	/**
	 * Draws the content into a bitmap, masks it with the bubble shape, then clears that bitmap and
	 * redraws the masked result over the shadow.
	 */
	private Bitmap createBubbleWithShadow(ThemeBackground bubbleBackground,
			Rect bubbleBounds, int mode)
	{
		// 400 marks an inbound bubble
		boolean inbound = mode == 400;

		NinePatchDrawable bubbleShape = getBubbleBackground(inbound);
		NinePatchDrawable shadow = getBubbleShadow(inbound);
		BitmapDrawable pattern = null;

		// A pattern resource id of 0 means no pattern, so the solid color branch is used instead.
		if (bubbleBackground.getPatternResId() != 0)
		{
			pattern = (BitmapDrawable) resources.getDrawable(bubbleBackground.getPatternResId());
			pattern.setBounds(bubbleBounds);
			pattern.setTileModeY(Shader.TileMode.REPEAT);
		}

		// The mask starts as the bare bubble shape drawn at the given bounds.
		Bitmap bubbleEdgesMask = Bitmap.createBitmap(bubbleBounds.width(), bubbleBounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasMask = new Canvas(bubbleEdgesMask);

		bubbleShape.setBounds(bubbleBounds);
		bubbleShape.draw(canvasMask);

		Bitmap bitmap = Bitmap.createBitmap(bubbleBounds.width(), bubbleBounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (pattern != null)
		{
			pattern.draw(canvas);
		}
		else
		{
			BitmapDrawable bmd = new BitmapDrawable(resources);
			bmd.setBounds(bubbleBounds);
			// The color is read as hex digits with # put in front, e.g. "FF0000" gives #FF0000.
			canvas.drawColor(Color.parseColor("#" + bubbleBackground.getColor()));
			bmd.draw(canvas);
		}

		if (bubbleBackground.getTopResId() != 0)
		{
			BitmapDrawable emoticon = (BitmapDrawable) resources.getDrawable(bubbleBackground.getTopResId());
			Bitmap emoticonBitmap = emoticon.getBitmap();
			// The top image is drawn unscaled at the top-left corner.
			canvas.drawBitmap(emoticonBitmap, 0.0f, 0.0f, null);
		}

		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps the content only where the shape is opaque, so bubbleEdgesMask now holds
		// the clipped bubble.
		canvasMask.drawBitmap(bitmap, 0.0f, 0.0f, paint);

		// The content bitmap is cleared and reused as the output, so the output keeps the original
		// bubble size.
		bitmap.eraseColor(Color.TRANSPARENT);

		Canvas temp = new Canvas(bitmap);

		// This overwrites the caller's Rect: it now starts at 0,0 and is grown by the shadow
		// thickness on the right and bottom, e.g. bounds 0,0,100,40 with thickness 3 become
		// 0,0,103,43.
		bubbleBounds.set(0, 0, bubbleBounds.right + shadowThickness, bubbleBounds.bottom + shadowThickness);

		shadow.setBounds(bubbleBounds);
		shadow.draw(temp);

		// The clipped bubble is moved up by the thickness; it is moved right by twice the
		// thickness for inbound and left by the thickness for outbound, e.g. thickness 3 gives x 6
		// or -3 and y -3.
		temp.drawBitmap(bubbleEdgesMask, inbound ? 2 * shadowThickness : -shadowThickness, -shadowThickness, null);

		return bitmap;
	}

	/**
	 * Same content steps as the shadowed path, with no shape clipping and no shadow.
	 */
	private Bitmap createBubbleNoShadow(ThemeBackground bubbleBackground,
			Rect bubbleBounds)
	{
		BitmapDrawable pattern = null;

		if (bubbleBackground.getPatternResId() != 0)
		{
			pattern = (BitmapDrawable) resources.getDrawable(bubbleBackground.getPatternResId());
			pattern.setBounds(bubbleBounds);
			pattern.setTileModeY(Shader.TileMode.REPEAT);
		}

		Bitmap bitmap = Bitmap.createBitmap(bubbleBounds.width(), bubbleBounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (pattern != null)
		{
			pattern.draw(canvas);
		}
		else
		{
			BitmapDrawable d = new BitmapDrawable(resources);
			d.setBounds(bubbleBounds);
			canvas.drawColor(Color.parseColor("#" + bubbleBackground.getColor()));
			d.draw(canvas);
		}

		if (bubbleBackground.getTopResId() != 0)
		{
			BitmapDrawable emoticon = (BitmapDrawable) resources.getDrawable(bubbleBackground.getTopResId());
			Bitmap emoticonBitmap = emoticon.getBitmap();
			canvas.drawBitmap(emoticonBitmap, 0.0f, 0.0f, null);
		}

		return bitmap;
	}

	/**
	 * Returns a chat bubble bitmap tinted with the selected color, to be used as the highlight state. Inbound bubbles
	 * are flipped horizontally.
	 * 
	 * @param bounds
	 *            the bounds of the bubble
	 * @param mode
	 *            400 for an inbound bubble
	 * @return {@link Bitmap}
	 */
	public Bitmap createSelectedBubble(Rect bounds, int mode)
	{
		// Always draws the outbound shape; the SRC_IN fill tints only its opaque pixels, and
		// inbound bubbles are produced by mirroring the result.
		NinePatchDrawable shape = (NinePatchDrawable) resources.getDrawable(R.drawable.fs_chatbubble_noshadow);

		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		shape.setBounds(bounds);
		shape.draw(canvas);
		canvas.drawColor(resources.getColor(R.color.fs_theme_bubble_selected), PorterDuff.Mode.SRC_IN);

		return mode == 400 ? flipHorizontally(bitmap, null) : bitmap;
	}

	/**
	 * The same cached drawable object is returned on every call and gets its bounds set again by
	 * each caller.
	 */
	private NinePatchDrawable getBubbleBackground(boolean inbound)
	{
		NinePatchDrawable d;

		if (inbound)
		{
			d = (NinePatchDrawable) inboundDrawableCache.get(0);
			if (d == null)
			{
				d = (NinePatchDrawable) resources.getDrawable(R.drawable.fs_chatbubble_noshadow_inbound);
				inboundDrawableCache.put(0, d);
			}
		}
		else
		{
			d = (NinePatchDrawable) outboundDrawableCache.get(0);
			if (d == null)
			{
				d = (NinePatchDrawable) resources.getDrawable(R.drawable.fs_chatbubble_noshadow);
				outboundDrawableCache.put(0, d);
			}
		}

		return d;
	}

	/**
	 * Caches the shadow nine-patch at key 1, just as the shape is cached at key 0.
	 */
	private NinePatchDrawable getBubbleShadow(boolean inbound)
	{
		NinePatchDrawable s;

		if (inbound)
		{
			s = (NinePatchDrawable) inboundDrawableCache.get(1);
			if (s == null)
			{
				s = (NinePatchDrawable) resources.getDrawable(R.drawable.fs_chatbubble_shadow_inbound);
				inboundDrawableCache.put(1, s);
			}
		}
		else
		{
			s = (NinePatchDrawable) outboundDrawableCache.get(1);
			if (s == null)
			{
				s = (NinePatchDrawable) resources.getDrawable(R.drawable.fs_chatbubble_shadow);
				outboundDrawableCache.put(1, s);
			}
		}

		return s;
	}

	/**
	 * Draws the mirror of source into dst after clearing it, or into a new bitmap of the same size
	 * when dst is null.
	 */
	private Bitmap flipHorizontally(Bitmap source, Bitmap dst)
	{
		Bitmap flip = null;

		if (dst != null)
		{
			flip = dst;
			flip.eraseColor(Color.TRANSPARENT);
		}
		else
		{
			flip = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(flip);
		Matrix matrix = new Matrix();
		// Scaling x by -1 and then shifting by the width maps x to width minus x, e.g. with width
		// 100 a pixel at 10 lands at 90.
		matrix.setScale(-1.0f, 1.0f);
		matrix.postTranslate(source.getWidth(), 0.0f);
		canvas.drawBitmap(source, matrix, null);
		return flip;
	}

}
