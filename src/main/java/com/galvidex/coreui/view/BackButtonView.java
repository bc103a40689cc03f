/*
 * Shows a back arrow inside a badge-bearing layout inflated from back_button_layout. init runs
 * once from the three-argument constructor, which the other constructors chain into; it finds the
 * badge and image views and takes the arrow drawable and background from the current theme.
 * setUnreadCount is the public entry point: it shows the badge for a positive count and hides it
 * otherwise. It hands formatting of the number to setBadgeCount.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.Assertions;
import unnamed.DebugFlags;

/**
 * The back button with the badge that displays the number of unread chats/calls.
 */
public class BackButtonView extends RelativeLayout {

    private View badgeLayout;
    private TextView badgeCountView;
    private ImageView backImageView;

    public BackButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BackButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackButtonView(Context context) {
        this(context, null, 0);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.back_button_layout, this);

        badgeLayout = findViewById(R.id.badge_layout);
        badgeCountView = (TextView) findViewById(R.id.badge_count);
        backImageView = (ImageView) findViewById(R.id.back_image_view);

        // resolveAttribute is called with resolveRefs false, so for a reference attribute
        // value.data holds the resource id, which is then used as a drawable id; when the theme
        // lacks the attribute, the image is left as inflated.
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.homeAsUpIndicator, value, false)) {
            backImageView.setImageDrawable(getResources().getDrawable(value.data));
        }

        // The same TypedValue is reused; the second lookup overwrites whatever the first stored.
        if (getContext().getTheme().resolveAttribute(R.attr.backButtonBacgroundImage, value, false)) {
            backImageView.setBackgroundResource(value.data);
        }
    }

    /**
     * Sets the number of unread chats/calls in the badge.
     *
     * @param value
     *            an integer bigger than 0.
     */
    private void setBadgeCount(int value) {
        Assertions.check(DebugFlags.enabled && value > 0, "cannot set badge count <= 0");

        String countText;
        // Counts above 99 are capped for display, for example 150 becomes "99+" while 42 stays
        // "42".
        if (value > 99) {
            countText = String.valueOf(99) + "+";
        } else {
            countText = String.valueOf(value);
        }

        badgeCountView.setText(countText);
    }

    /**
     * Sets the indicator for unread messages (in the badge image).
     *
     * @param value
     *            number of unread messages.
     * @param animate
     *            unused.
     */
    public void setUnreadCount(int value, boolean animate) {

        // Only positive counts reach setBadgeCount, so its positive-value check holds; zero or
        // negative values set INVISIBLE, which keeps the badge's layout space.
        if (value > 0) {
            setBadgeCount(value);
            badgeLayout.setVisibility(View.VISIBLE);
        } else {
            badgeLayout.setVisibility(View.INVISIBLE);
        }
    }

}
