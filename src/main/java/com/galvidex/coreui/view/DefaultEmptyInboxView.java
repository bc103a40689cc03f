/*
 * Placeholder view for an empty inbox. It inflates one fixed layout into itself on construction
 * and has no other behavior, so all of its content comes from that layout resource.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;


public class DefaultEmptyInboxView extends RelativeLayout {

    public DefaultEmptyInboxView(Context context) {
        this(context, null);
    }

    public DefaultEmptyInboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultEmptyInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.default_empty_inbox_view, this);
    }
}
