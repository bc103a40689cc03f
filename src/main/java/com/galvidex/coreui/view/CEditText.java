/*
 * An EditText that applies a custom font from a res-auto "font" attribute. It does so only when no
 * android:typeface is set.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvidex.coreui.util.UIHelper;

import unnamed.FontManager.FontType;

/**
 * A settable font edit text.
 */
public class CEditText extends EditText {

	private String typeface;
	private int font;
	
	/**
	 * Reads no attributes, so no custom font is applied.
	 */
	public CEditText(Context context) {
        super(context);
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CEditText(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
    	// A missing "font" attribute defaults to the value of FontType.REGULAR.
    	font =  attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "font", FontType.REGULAR.getFont());
    	typeface =  attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "typeface");

    	// Skipping when typeface is set keeps an explicit android:typeface from being overridden.
    	if (typeface == null)
    		UIHelper.applyTypeface(this, font);
    }
}
