/*
 * Turns inbox conversation rows into one-to-one or group item views. Column 1 decides the kind: 2
 * is a group and any other value is one-to-one. getItemViewType, newView and buildInboxItem all
 * apply that same test, so a recycled view matches its row's data. buildInboxItem reads fixed
 * column indices and prefixes the message with its sender. Binding a type 400 row whose number
 * matches PINGER_CONVERSATION also sends one tracking request, unless a stored flag shows it was
 * already sent.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.inbox.AbstractMangoInboxItemView;
import com.galvidex.mango.views.inbox.GroupMangoInboxItemView;
import com.galvidex.mango.views.inbox.OneToOneMangoInboxItemView;
import com.pop.messenger.R;

import java.util.List;

public class InboxCursorAdapter extends BaseCursorAdapter {
	enum InboxItemType {
		SIMPLE, GROUP;
	}

	private Context context;

    public InboxCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);

		this.context = context;
    } 

    @Override
    public Object getItem(int position) {
    	return getCursorAt(position);
    }

	@Override
	public long getItemId(int position) {
		Cursor cursor = getCursorAt(position);

		// Column 0 of the row is the item id.
		return cursor.getLong(0);
	}

	public Cursor getCursorAt(int position) {
		return (Cursor) super.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursorAt(position);

		// The ordinal, 0 or 1, is what the list uses to hand back a recycled view of the same
		// kind, and it stays below getViewTypeCount.
		return getInboxItemType(cursor).ordinal();
	}

	private InboxItemType getInboxItemType(Cursor cursor) {
		int type = cursor.getInt(1);
		// conversation type 2 is a group conversation
		if (type == 2) {
			return InboxItemType.GROUP;
		}
		return InboxItemType.SIMPLE;
	}

	@Override
	public int getViewTypeCount() {
		return InboxItemType.values().length;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AbstractMangoInboxItemView inboxView = (AbstractMangoInboxItemView) view;
		AbstractMangoInboxItemView.ItemData data = buildInboxItem(cursor);
        inboxView.setValues(data);
	}

	private AbstractMangoInboxItemView.ItemData buildInboxItem(Cursor cursor) {
		AbstractMangoInboxItemView.ItemData data = null;

		boolean isGroup = cursor.getInt(1) == 2;

        String name = UIHelper.ConversationHelper.getDisplayName(cursor, isGroup);
		String number = cursor.getString(2);
		// A positive column 7 marks the conversation read.
		boolean read = cursor.getInt(7) > 0;
		long date = cursor.getLong(8);
		String message = null;
		// Column 14 chooses the message text: 1001 takes column 11, and any other value takes
		// column 19.
		if (cursor.getInt(14) == 1001) {
			message = cursor.getString(11);
		} else {
			message = cursor.getString(19);
		}
		int messageType = cursor.getInt(9);

        boolean missedCalls = messageType == 400;

        // RSM
        if (!MangoSettings.RsmSettings.getRsmInboxViewLogged() && missedCalls) {
            if (SpecialConversation.PINGER_CONVERSATION.matchAddress(number)) {
                int messageId = cursor.getInt(30);
                AppLogger.getLogger().info("MangoInboxAdapter: about to send RSM tracking request for messageID = " + messageId + ", captionText = " + message);
                new MangoTrackingRequest(MangoTrackingRequest.TrackingEvent.INBOX_VIEW, String.valueOf(messageId)).send();
                MangoSettings.RsmSettings.setRsmInboxViewLogged(true);
            }
        }

		switch (getInboxItemType(cursor)) {
		case SIMPLE:
			if (TextUtils.isEmpty(name)) {
				// An empty display name falls back to the number formatted for the selected
				// country code.
				name = IoUtils.AvatarLoader.formatNumber(number, AppSettings.WlcSettings.getSelectedCountryCode());
            }

            // Type 401 rows get the "you" string as a prefix with no separator added; other rows
            // get no prefix.
            String prefix = messageType == 401 ? context.getString(R.string.sender_you) : "";

            boolean isPromo = cursor.getInt(3) == 11;

            return new OneToOneMangoInboxItemView.OneToOneItemData(number, name, read, date, prefix + message, isPromo);
        case GROUP:

            List<GroupMember> members = GroupMember.parseList(cursor.getString(24));
            String mediaJson = cursor.getString(22);
            String mediaUrl = null;

            // The media URL is read only when column 22 holds JSON.
            if(!TextUtils.isEmpty(mediaJson)){
                mediaUrl = MediaObject.fromJson(mediaJson).getServerUrl();
            }

            String sender;
            // The prefix is the "you" string for type 401, nothing when column 27 is set, and
            // otherwise a name followed by ": ".
            if (messageType == 401) {
                sender = context.getString(R.string.sender_you);
            } else if (TextUtils.isEmpty(cursor.getString(27))) {
                // prefix with the sending member's first name, or the sender address when no member matches
                String senderName = "";
                String senderAddress = cursor.getString(28);
                for (GroupMember member : members) {
                    // The first member whose primary address equals column 28 supplies the first
                    // name. For example, Ann at address a1 with sender a1 gives "Ann: " plus the
                    // message. When no member matches or the first name is empty, the address
                    // itself is used.
                    if (member.getPrimaryAddress().equals(senderAddress)) {
                        senderName = member.getFirstName();
                        break;
                    }
                }
                sender = (TextUtils.isEmpty(senderName) ? senderAddress : senderName) + ": ";
            } else {
                sender = "";
            }

            return new GroupMangoInboxItemView.GroupItemData(number, name, read, date, sender + message, members, mediaUrl);

		}
		
		// Each of the two item types returns inside the switch, so this null is reached only for a
		// type with no case.
		return data;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		AbstractMangoInboxItemView view = null;
		
		switch (getInboxItemType(cursor)) {
		case SIMPLE:
			view = new OneToOneMangoInboxItemView(context);
			break;
		case GROUP:
			view = new GroupMangoInboxItemView(context);
			break;

		default:
			Checks.require(false, "View type needs to be defined at this point!");
			break;
    	}

		return view;
	}
}
