/*
 * Base view for inbox rows: it inflates a shared layout in the constructor, and setValues applies
 * read or unread styling, lets the subclass bind the picture, then fills the name, formatted
 * timestamp and preview. ItemData carries one row's values and resolves the display name when it
 * is built, replacing it for addresses that match a special conversation. Each subclass pairs with
 * its own ItemData subclass and casts to it in bindPicture.
 */
package com.galvidex.mango.views.inbox;

import android.content.Context;
import android.widget.FrameLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.views.MangoProfilePictureView;
import com.pop.messenger.R;

import unnamed.FontManager;
import unnamed.SpecialConversation;

/**
 * Inbox item view
 */
public abstract class AbstractMangoInboxItemView extends FrameLayout {

	protected PTextView displayNameText;
	protected PTextView timestampText;
	protected PTextView messagePreview;
	protected MangoProfilePictureView picture;

	public AbstractMangoInboxItemView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * initialize views
	 */
	protected void initViews() {
		// The views are inflated in the constructor, so setValues can be called as soon as the
		// item is created.
		inflate(getContext(), R.layout.mango_inbox_item_layout, this);

		picture = (MangoProfilePictureView) findViewById(R.id.contact_picture);
		picture.setProfileSize(MangoProfilePictureView.ProfileSize.INBOX);
		timestampText = (PTextView) findViewById(R.id.message_timestamp);
		displayNameText = (PTextView) findViewById(R.id.contact_or_group_name);
		messagePreview = (PTextView) findViewById(R.id.message_preview);
	}

	/**
	 * set item data
	 */
	public void setValues(ItemData data) {

		// The read flag is inverted here because updateReadState takes an "unread" argument.
		updateReadState(!data.isRead());

		bindPicture(picture, data);

		displayNameText.setText(data.getDisplayName());
		timestampText.setText(UIHelper.DateFormatter.formatMessageDate(data.getTimestamp()));
		messagePreview.setText(data.getPreview());

	}

	/**
	 * set read / unread state
	 */
	private void updateReadState(boolean isUnread) {

		// When isUnread is true, light typefaces and inbox_item_read_color apply with no vertical
		// padding; otherwise the name is semi-bold, the preview regular, the unread color
		// resources are used, and the preview gets xxsmall top and bottom padding.
		displayNameText.setTypeface(isUnread ? FontManager.getInstance().getTypefaceByFont(FontManager.FontType.LIGHT.getFont()) : FontManager.getInstance().getTypefaceByFont(FontManager.FontType.SEMI_BOLD.getFont()));
		messagePreview.setTypeface(isUnread ? FontManager.getInstance().getTypefaceByFont(FontManager.FontType.LIGHT.getFont()) : FontManager.getInstance().getTypefaceByFont(FontManager.FontType.REGULAR.getFont()));

		displayNameText.setTextColor(getResources().getColor(isUnread ? R.color.inbox_item_read_color : R.color.inbox_item_unread_contact_name_color));
		messagePreview.setTextColor(getResources().getColor(isUnread ? R.color.inbox_item_read_color : R.color.inbox_item_unread_message_color));
		messagePreview.setPadding(0, isUnread ? 0 : getResources().getDimensionPixelSize(R.dimen.padding_xxsmall), 0, isUnread ? 0 : getResources().getDimensionPixelSize(R.dimen.padding_xxsmall));

	}

	/**
	 * bind profile picture
	 */
	protected abstract void bindPicture(MangoProfilePictureView picture, ItemData data);

	/**
	 * inbox item dto
	 */
	public static class ItemData {

		private boolean read;
		private long timestamp;
		private String address;
		private String preview;
		private String displayName;

		public ItemData(String address, String name, boolean read, long timestamp, String preview) {
			this.address = address;

			// Social conversation addresses show the "shared on" string formatted with the sender
			// name, and one other special conversation shows the app name; any other special
			// conversation leaves displayName null, and ordinary addresses use the given name.
			SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(address);
			if (specialConversation != null) {
				switch (specialConversation) {

					case FACEBOOK_CONVERSATION:
					case TWITTER_CONVERSATION:
					case INSTAGRAM_CONVERSATION:
						displayName = String.format(MangoApplication.getCoreInstance().getString(R.string.social_conversation_inbox_shared_on), specialConversation.getSenderName(MangoApplication.getCoreInstance().getApplicationContext()));
						break;
					case PINGER_CONVERSATION:
						displayName = MangoApplication.getInstance().getApplicationContext().getString(R.string.app_name);
						break;
					default:
						break;
				}
			} else {
				displayName = name;
			}

			this.read = read;
			this.timestamp = timestamp;
			this.preview = preview;
		}

		public String getAddress() {
			return address;
		}

		public String getDisplayName() {
			return displayName;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getPreview() {
			return preview;
		}

		public boolean isRead() {
			return read;
		}

	}

}
