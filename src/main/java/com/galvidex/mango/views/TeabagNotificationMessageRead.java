/*
 * Shows a read-receipt banner that dismisses itself 4000 ms after it finishes opening. Its one
 * line of text names the sender when one is known.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

public class TeabagNotificationMessageRead extends TeabagNotification {
    private PTextView rightText;

    public TeabagNotificationMessageRead(Context context) {
        this(context, null);
    }

    public TeabagNotificationMessageRead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeabagNotificationMessageRead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initNotification(Context context) {
        super.initNotification(context);

        // Looked up after super has inflated the layout, since the view only exists once the
        // layout from getLayoutResId has been added.
        rightText = (PTextView) findViewById(R.id.right_text);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.teabag_notification_message_read;
    }

    @Override
    protected long getAutoDismissDelay() {
        return 4000;
    }

    public void setValues(boolean hasSender, String sender) {
        // With hasSender, the sender is passed as the format argument of the "seen by" string;
        // otherwise the plain "seen" string is used.
        if (hasSender) {
            rightText.setText(getResources().getString(R.string.meta_data_seen_by, sender));
        } else {
            rightText.setText(getResources().getString(R.string.meta_data_seen));
        }
    }
}
