/*
 * Shows a system message in a group conversation. The avatar carries the initials of displayName
 * plus a photo looked up from photoUrl, next to a localized sentence built from the sender name
 * and the receive time formatted as weekday and time. bindSysMessage fills the item each time it
 * is shown.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;


public class ConversationGroupSysMessageItemView extends RelativeLayout {

    private ContactPictureView pictureView;
    private TextView textView;

    public ConversationGroupSysMessageItemView(Context context) {
        this(context, null);
    }

    public ConversationGroupSysMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.conversation_item_group_sysmsg_layout, this);
        pictureView = (ContactPictureView) findViewById(R.id.group_item_contact_picture);
        textView = (TextView) findViewById(R.id.group_item_text);
    }

    public void bindSysMessage(String photoUrl, String displayName, String senderDisplayName, long timeReceived) {
        // setText restores the initials placeholder first. setIcon then starts the load, or clears
        // the image when photoUrl is empty, and a loaded photo hides the initials again.
        pictureView.setText(UIHelper.NameUtil.getInitials(displayName));
        pictureView.setIcon(photoUrl);

        textView.setText(getContext().getString(R.string.conversation_item_group_sys_msg, senderDisplayName,
                UIHelper.DateFormatter.formatWeekdayTime(timeReceived)));
    }
}
