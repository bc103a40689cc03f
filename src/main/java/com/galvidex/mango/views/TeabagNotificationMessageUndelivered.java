/*
 * Shows an undelivered-message banner whose whole view carries a click listener built on it. It
 * keeps the base delay of -1, so it never dismisses itself and stays until hidden.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pop.messenger.R;

import unnamed.TeabagUndeliveredClickListener;

public class TeabagNotificationMessageUndelivered extends TeabagNotification {
    public TeabagNotificationMessageUndelivered(Context context) {
        this(context, null);
    }

    public TeabagNotificationMessageUndelivered(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeabagNotificationMessageUndelivered(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initNotification(Context context) {
        super.initNotification(context);
        // Set after super has inflated the layout, and on the banner itself rather than on a child
        // view.
        setOnClickListener(new TeabagUndeliveredClickListener(this));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.teabag_notification_message_undelivered;
    }
}
