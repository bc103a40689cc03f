package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galvidex.coreui.app.PingerApplication;

/**
 * Implementation of {@link android.text.style.DynamicDrawableSpan}
 * that enables simpler use of {@link android.graphics.Bitmap}s.
 *
 * @see unnamed.AlphaDrawableSpan
 *
 */
public class BitmapSpan extends AlphaDrawableSpan<Drawable> {

    /**
     * The id of the {@link android.graphics.drawable.Drawable}.
     */
    private int rid;

    /**
     * {@link android.graphics.Bitmap} object.
     */
    private Bitmap bitmap;

    /**
     * Constructor that accepts an resource id.
     *
     * @param rid	Id of the {@link android.graphics.drawable.Drawable}.
     */
    public BitmapSpan(int rid) {
        this.rid = rid;
    }

    /**
     * Constructor that accepts a {@link android.graphics.Bitmap}.
     *
     * @param bm	{@link android.graphics.Bitmap} object.
     */
    public BitmapSpan(Bitmap bm) {
        this.bitmap = bm;
    }

    @Override
    public Drawable getDrawable() {

        Bitmap bm = this.bitmap;
        // A nonzero resource id wins over a bitmap passed in, and the resource is decoded again on
        // every call.
        if (rid != 0) {
            BitmapFactory.Options optionnalSimpleBitmap = new BitmapFactory.Options();
            // Skips density scaling, so a 48x48 pixel resource stays 48x48 on any screen.
            optionnalSimpleBitmap.inScaled = false;
            bm = BitmapFactory.decodeResource(PingerApplication.getInstance().getResources(), rid, optionnalSimpleBitmap);
        }
        Drawable d = new BitmapDrawable(bm);
        // Bounds equal the bitmap's pixel size, which sets the span's width and line height.
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        d.setBounds(d.getBounds());

        // Kept so applyAlpha acts on the drawable last handed out.
        this.drawable = d;

        return drawable;
    }
}
