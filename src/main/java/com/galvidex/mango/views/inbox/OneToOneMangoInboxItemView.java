/*
 * Inbox row for one-to-one conversations: bindPicture keys the profile picture by the special
 * conversation's sender id when the address matches one, otherwise by the address itself. The row
 * data must be a OneToOneItemData, whose phone flag chooses phone or username contact lookup.
 */
package com.galvidex.mango.views.inbox;

import android.content.Context;

import com.galvidex.mango.views.MangoProfilePictureView;

import unnamed.SpecialConversation;
import unnamed.ContactFactory;

/**
 * Inbox one to one item view
 */
public class OneToOneMangoInboxItemView extends AbstractMangoInboxItemView {

	public OneToOneMangoInboxItemView(Context context) {
		super(context);
	}

	@Override
	protected void bindPicture(MangoProfilePictureView picture, ItemData data) {
		SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(data.getAddress());
		// The display name goes with the contact, and for a special conversation it is the name
		// already resolved in ItemData.
		picture.setContact(specialConversation != null ? specialConversation.getSenderId() : data.getAddress(), ((OneToOneItemData) data).isPhone() ? ContactFactory.ContactType.PHONE : ContactFactory.ContactType.USERNAME, data.getDisplayName());
	}

	public static class OneToOneItemData extends AbstractMangoInboxItemView.ItemData {

		private boolean phone;

		public OneToOneItemData(String address, String name, boolean read, long timestamp, String preview, boolean phone) {
			super(address, name, read, timestamp, preview);
			this.phone = phone;
		}

		public boolean isPhone() {
			return phone;
		}

	}

}
