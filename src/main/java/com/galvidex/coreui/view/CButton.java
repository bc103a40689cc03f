/*
 * A Button that applies a font chosen by a custom "font" attribute. The attribute-reading
 * constructors call readAttributes, and it then calls applyTypeface.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galvidex.coreui.util.UIHelper;

import unnamed.FontManager.FontType;

/**
 * A settable font button.
 */
public class CButton extends Button {

	private String typeface;
	private int font;
	
	/**
	 * No attributes are read here, so the button keeps the platform default font.
	 */
	public CButton(Context context) {
        super(context);
    }

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CButton(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
    	// Without a "font" attribute in the res-auto namespace, the value falls back to
    	// FontType.REGULAR.
    	font =  attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "font", FontType.REGULAR.getFont());
    	typeface =  attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "typeface");

		applyTypeface();
    }

    private void applyTypeface() {
        // An explicit android:typeface in the layout wins; the custom font is applied only when
        // none is given.
        if (typeface == null)
            UIHelper.applyTypeface(this, font);
    }
}
