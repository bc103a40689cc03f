/*
 * Gives the masked image base class the avatar mask drawable as its mask; the constructors only
 * delegate, and all masking is left to the base class.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;


public class RoundImageView extends AbstractMaskedImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMaskResId() {
        return R.drawable.user_avatar_mask;
    }
}
