/*
 * Contact picture view that gives its text a light typeface, picks the bitmap loader from two
 * flags, and makes the background and text views visible whenever a picture is set through its own
 * setters.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galvidex.coreui.view.ContactPictureView;

import unnamed.BitmapSource;
import unnamed.ContactPhotoLoader;
import unnamed.FontManager;
import unnamed.ThumbnailLoader;
import unnamed.UsernameContactLoader;

public class MangoContactPictureView extends ContactPictureView
{
    private boolean isHttpUrl;
    private boolean isPhoneAddress;

    public MangoContactPictureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        textView.setTypeface(FontManager.getInstance().getTypefaceByFont(FontManager.FontType.LIGHT.getFont()));
    }

    public MangoContactPictureView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MangoContactPictureView(Context context)
    {
        this(context, null, 0);
    }

    @Override
    protected BitmapSource getImageLoader()
    {
        // isHttpUrl takes priority: with both flags true the thumbnail loader is used, and with
        // neither flag the username loader is used; changes apply from the next call.
        if (isHttpUrl) {
            return ThumbnailLoader.getInstance();
        }
        else if (isPhoneAddress) {
            return ContactPhotoLoader.getDatabaseInstance();
        }
        else {
            return UsernameContactLoader.getInstance();
        }
    }

    public void setIsPhoneAddress(boolean isPhoneAddress)
    {
        this.isPhoneAddress = isPhoneAddress;
    }

    public void setImageDrawable(Drawable drawable)
    {
        // Shows the background and text view as well as the drawable, matching showViews.
        backgroundView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        pictureView.setImageDrawable(drawable);
    }

    @Override
    public void setTextSize(float textSize)
    {
        // Reads the size in pixels, not in the scaled-pixel unit that TextView.setTextSize(float)
        // uses.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setIcon(String iconData)
    {
        super.setIcon(iconData);
        // Runs after the superclass has handled iconData, so both views end up visible.
        showViews();
    }

    public void setIcon(Bitmap bitmap)
    {
        // A null bitmap clears the picture but still shows the background and text.
        pictureView.setImageBitmap(bitmap);
        showViews();
    }

    private void showViews()
    {
        backgroundView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
    }

    public void setIsHttpUrl(boolean isHttpUrl) {
        this.isHttpUrl = isHttpUrl;
    }
}
