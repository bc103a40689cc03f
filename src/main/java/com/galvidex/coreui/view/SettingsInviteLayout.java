/*
 * A settings row with one bold invite button whose clicks go to a SettingsInviteClickListener
 * built with this layout. The InviteListener supplied at construction is exposed through the
 * static getListener.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.FontManager;
import unnamed.SettingsInviteClickListener;

public class SettingsInviteLayout extends SettingsViewLayout {


    private InviteListener listener;
    private Button inviteButton;

    public static InviteListener getListener(SettingsInviteLayout layout) {
        return layout.listener;
    }

    /**
     * The XML constructor sets no listener, so getListener returns null for rows inflated this
     * way.
     */
    public SettingsInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsInviteLayout(Context context, InviteListener listener) {
        super(context);
        Checks.require(DebugFlags.enabled && listener != null, "invite listener is null");
        this.listener = listener;
    }


    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_invite_layout, this);
        inviteButton = (Button) findViewById(R.id.settings_invite_button);
        inviteButton.setTypeface(FontManager.getInstance().getBoldTypeface());
        inviteButton.setOnClickListener(new SettingsInviteClickListener(this));
    }

    /**
     * Sets invite button text
     *
     * @param text button text
     */

    public void setTextOnInvite(String text) {
        // inviteButton is set only by initViews, so this must be called after it has run.
        inviteButton.setText(text);
    }

    public interface InviteListener {
        public void onInviteButtonClicked();
    }
}
