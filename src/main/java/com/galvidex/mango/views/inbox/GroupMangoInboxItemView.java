/*
 * Inbox row for group conversations: bindPicture casts the row data to GroupItemData and passes
 * its members and picture URL to the profile picture view. setValues must therefore receive a
 * GroupItemData, or the cast throws ClassCastException.
 */
package com.galvidex.mango.views.inbox;

import android.content.Context;

import com.galvidex.mango.views.MangoProfilePictureView;

import java.util.List;

import unnamed.GroupMember;

/**
 * Inbox group item view
 */
public class GroupMangoInboxItemView extends AbstractMangoInboxItemView {

	public GroupMangoInboxItemView(Context context) {
		super(context);
	}

	@Override
	protected void bindPicture(MangoProfilePictureView picture, AbstractMangoInboxItemView.ItemData data) {
		GroupItemData itemData = (GroupItemData)data;
		picture.setParticipants(itemData.getMembers(), itemData.getPictureUrl());
	}

	public static class GroupItemData extends AbstractMangoInboxItemView.ItemData {

		private List<GroupMember> members;
		private String pictureUrl;

		public GroupItemData(String address, String name, boolean read, long timestamp, String preview, List<GroupMember> members, String pictureUrl) {
			super(address, name, read, timestamp, preview);
			// The members list is kept as given and is later handed to setParticipants.
			this.members = members;
			this.pictureUrl = pictureUrl;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public List<GroupMember> getMembers() {
			return members;
		}

	}

}
