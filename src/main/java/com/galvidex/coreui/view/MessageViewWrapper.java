/*
 * Wraps an already inflated message view in a group-conversation frame that adds a sender picture
 * and name, a grid of who has seen the message, and a time line. The constructor stores the
 * wrapped view first, and bindViews then inflates the frame and places that view in its container.
 * setWrapType decides whether the sender parts and the grid are shown. setSeenBy parses the
 * seen-by JSON and can then show or hide the grid again. setTimestamp and hideTime toggle the time
 * line.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.InboxManager;
import unnamed.IoUtils;

public class MessageViewWrapper extends LinearLayout {

    private View wrappedView;
    private ContactPictureView contactPicture;
    private TextView contactName;
    private SeenGridLayout seenGridLayout;
    private TextView timeText;
    private View timeLayout;
    private boolean seenGridEnabled;
    private boolean sender;

    public MessageViewWrapper(final Context context, final View inflatedWrappedView) {
        super(context);
        // Must be assigned before bindViews, which adds this view to the container.
        wrappedView = inflatedWrappedView;
        bindViews();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.group_conversation_message_wrapper, this);

        contactPicture      = (ContactPictureView)  findViewById(R.id.contact_picture);
        contactName         = (TextView)            findViewById(R.id.contact_name);
        seenGridLayout      = (SeenGridLayout)      findViewById(R.id.seen_grid_layout);
        timeLayout          = findViewById(R.id.time_layout_include);
        timeText            = (TextView) findViewById(R.id.time);

        ViewGroup container = (ViewGroup) findViewById(R.id.wrapped_view_container);

        // The wrapped view fills the container's width and takes only the height its content
        // needs.
        container.addView(wrappedView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPictureAndContactName(final String displayName, final String picUrl) {
        Assertions.check(DebugFlags.enabled && sender, "trying to set picture and contact name to a type other than sender");

        // Only the first name part appears as the name text, while the initials of the full
        // display name go on the picture along with the icon from picUrl.
        final String firstName = UIHelper.NameUtil.splitNameParts(displayName).first;
        contactName.setText(firstName);
        contactPicture.setText(UIHelper.NameUtil.getInitials(displayName));
        contactPicture.setIcon(picUrl);
    }

    /**
     * Sets the list of users who have seen this message.
     *
     * @param seenByJson our status field with all users who have seen the message
     * @param contactIdToNameMap a map of contact ids to names, used to lookup the names of everyone who have seen the message
     * @param senderNumber message sender's number
     */
    public void setSeenBy(final String seenByJson,
                          final Map<String, String> contactIdToNameMap,
                          final String senderNumber) {

        // Collects the formatted numbers of viewers other than the sender and the current user.
        // allUsersSeen stays true unless an entry has no address or the JSON fails to parse.
        final List<String> formattedUserNumbers = new ArrayList<>();
        boolean allUsersSeen = true;

        AppLogger.getInstance().log(Level.INFO, String.format("Message status: %s", seenByJson));

        if (!TextUtils.isEmpty(seenByJson)) {
            try {
                final JSONArray seenByJsonArray = new JSONArray(seenByJson);

                for (int i = 0; i < seenByJsonArray.length(); i++) {
                    // Each element is itself a JSON array, and extractAddress pulls the number
                    // from it. A null result marks the set as incomplete rather than adding
                    // anything.
                    final String seenByNumber = IoUtils.CommunicationsParser.extractAddress(seenByJsonArray.getJSONArray(i));
                    if (seenByNumber != null) {
                        final boolean seenByNumberIsSenderNumber = IoUtils.AvatarLoader.lastEightDigitsMatch(seenByNumber, senderNumber);
                        final boolean seenByNumberIsMe = IoUtils.AvatarLoader.lastEightDigitsMatch(seenByNumber,
                                InboxManager.getInstance().getUserAddress());

                        // Entries whose number matches the sender's or the current user's address
                        // are skipped, so neither ever appears in the grid.
                        if (!seenByNumberIsSenderNumber && !seenByNumberIsMe) { // do not include the sender of the message in the grid
                            formattedUserNumbers.add(IoUtils.AvatarLoader.formatPhoneNumber(seenByNumber, true));
                        }
                    } else {
                        allUsersSeen = false;
                    }
                }

            } catch (final JSONException e) {
                // Numbers gathered before the parse error are kept. Because allUsersSeen is false,
                // they are shown one by one.
                allUsersSeen = false;
                AppLogger.getInstance().log(Level.SEVERE, e);
            }
        }

        // Example: three entries for the sender, B and C, all with addresses, give the list [B, C]
        // with allUsersSeen true, so the grid shows "seen by all". If one entry lacks an address,
        // the grid lists B and C instead. If only the sender and the current user appear, the list
        // is empty.
        if (formattedUserNumbers.size() > 0) {
            if (allUsersSeen) {
                seenGridLayout.setSeenByAll();
            } else {
                seenGridLayout.setUsers(formattedUserNumbers, contactIdToNameMap);
            }

            seenGridLayout.setVisibility(VISIBLE);
        } else {
            // Hides the grid even when setWrapType had enabled it, since there is no one to show.
            seenGridLayout.setVisibility(GONE);
        }

    }

    public View getWrappedView() {
        return wrappedView;
    }

    /**
     * The picture and name appear only for sender-type rows. The grid visibility set here can be
     * overridden later by setSeenBy.
     */
    public void setWrapType(final boolean isSender, final boolean isSeenGridEnabled) {
        sender = isSender;
        seenGridEnabled = isSeenGridEnabled;
        contactPicture.setVisibility(sender ? VISIBLE : GONE);
        contactName.setVisibility(sender ? VISIBLE : GONE);
        seenGridLayout.setVisibility(isSeenGridEnabled ? VISIBLE : GONE);
    }

    public boolean getSeenGridEnabled() {
        return seenGridEnabled;
    }

    public boolean getSender() {
        return sender;
    }

    public void setTimestamp(final long timestamp) {
        // Formats the time with the localized R.string.on text as its connector, and shows the
        // time line again if hideTime had hidden it.
        timeText.setText(UIHelper.DateFormatter.formatDateTime(timestamp, getContext().getString(R.string.on)));
        timeLayout.setVisibility(VISIBLE);
    }

    public void hideTime(){
        timeLayout.setVisibility(GONE);
    }

}
