package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour of its own. Every constructor and setProfileSize pass straight to
 * MangoProfilePictureView.
 */
public class StateObservableMangoProfilePictureView extends MangoProfilePictureView {

    /**
     * Constructor.
     * 
     * @param context
     *            the context.
     */
    public StateObservableMangoProfilePictureView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the context.
     * @param attrs
     *            the layout attributes.
     */
    public StateObservableMangoProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the context.
     * @param attrs
     *            the layout attributes.
     * @param defStyle
     *            the default style.
     */
    public StateObservableMangoProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only delegates; kept as an overridable point in this subclass.
     */
    @Override
    public void setProfileSize(ProfileSize profileSize) {
        super.setProfileSize(profileSize);
    }
}
