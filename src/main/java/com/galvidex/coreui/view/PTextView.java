/*
 * Applies a font chosen by an integer attribute through UIHelper when the TextView is inflated
 * from XML, unless android:typeface is given.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.FontManager;

/**
 * Custom {@link TextView} with custom selectable font
 */
public class PTextView extends TextView {

    private int fontStyle;
    private String typeface;

    /**
     * Code-only construction reads no attributes, so no custom font is applied.
     */
    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }

    public PTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Falls back to the REGULAR font value when the app-namespace font attribute is absent.
        fontStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "font",
                FontManager.FontType.REGULAR.getFont());

        typeface = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "typeface");

        // The layout editor preview skips the font, so only the running app gets it.
        if(!isInEditMode()) {
            applyFont();
        }
    }

    /**
     * Sets custom font if typeface is not overridden
     */
    private void applyFont() {

        if(null == typeface) {
            UIHelper.applyTypeface(this, fontStyle);
        }
    }
}
