/*
 * Base row for settings screens: each constructor lets the subclass inflate its content through
 * initViews and then adjusts that content's separator margins. A subclass that returns false from
 * hasTopSeparator or hasBottomSeparator gets that separator moved in by a fixed left margin
 * instead of spanning the full width.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.R;

public abstract class SettingsViewLayout extends LinearLayout {

    public SettingsViewLayout(Context context) {
        super(context);

        // initViews must come first because applySeparatorMargins looks up separator views in the
        // layout that initViews inflates.
        initViews();

        applySeparatorMargins();
    }

    public SettingsViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        applySeparatorMargins();
    }

    protected boolean hasTopSeparator() {
        return true;
    }

    protected boolean hasBottomSeparator() {
        return true;
    }

    protected abstract void initViews();

    /**
     * Looks up a separator only when its hook returns false. That separator id must then exist and
     * its params must be LinearLayout.LayoutParams, and its margins become the left inset with
     * zero top, right and bottom.
     */
    private void applySeparatorMargins() {
        int leftSeparatorMarginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.settings_separator_marginLeft);

        if (!hasTopSeparator()) {
            View topSeparator = findViewById(R.id.settings_top_separator);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSeparator.getLayoutParams();
            layoutParams.setMargins(leftSeparatorMarginLeft, 0, 0, 0);
            topSeparator.setLayoutParams(layoutParams);
        }

        if (!hasBottomSeparator()) {
            View bottomSeparator = findViewById(R.id.settings_bottom_separator);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomSeparator.getLayoutParams();
            layoutParams.setMargins(leftSeparatorMarginLeft, 0, 0, 0);
            bottomSeparator.setLayoutParams(layoutParams);
        }
    }
}
