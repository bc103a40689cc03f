/*
 * Draws an EditText that applies the app font and replaces its background with one built by
 * UIHelper. When XML sets a text or hint colour, it swaps in fixed colour selectors. Only the XML
 * constructors read attributes, so one built from code gets none of the font or colour handling.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvidex.coreui.util.UIHelper;

import unnamed.FontManager;

public class PEditText extends EditText {

    private int font;
    private String typeface;

    private int textColor;
    private int hintTextColor;

    public PEditText(Context context) {
        super(context);
    }

    public PEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public PEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        font = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "font", FontManager.FontType.REGULAR.getFont());
        typeface = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "typeface");

        // A value of -1 marks the attribute as absent. When present, the value itself is not used,
        // and a fixed selector replaces it.
        textColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        hintTextColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColorHint", -1);

        // APPLY TYPEFACE
        if (typeface == null) {
            UIHelper.applyTypeface(this, font);
        }

        if (textColor != -1) {
            // Any text colour given in XML is replaced by the selector_text_color_normal list.
            setTextColor(getResources().getColorStateList(R.color.selector_text_color_normal));
        }

        if (hintTextColor != -1) {
            setHintTextColor(getResources().getColorStateList(R.color.selector_hint_color));
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Whatever drawable is passed, including null, is discarded, and a new background from
        // createEditTextBackground is set instead.
        super.setBackgroundDrawable(UIHelper.createEditTextBackground());
    }
}
