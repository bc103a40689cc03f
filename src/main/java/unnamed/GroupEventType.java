/*
 * Maps group event message-type strings such as "GroupMemberAdd" to enum constants and back.
 */
package unnamed;

import android.text.TextUtils;

public enum GroupEventType {
	MEMBER_ADDED("GroupMemberAdd"), MEMBER_DELETED("GroupMemberRemove"), GROUP_PICTURE_UPDATE("GroupImageUpdate"), GROUP_NAME_UPDATE(
			"GroupNameUpdate");

	private String messageType;

	private GroupEventType(String messagetType) {
		this.messageType = messagetType;
	}

	public String getMessageType() {
		return messageType;
	}

	public static GroupEventType getGroupEventFromMessageType(String contentType) {

		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(contentType), "wrong contentType");

		// This is a linear exact-match scan. Null, empty or unmatched content types all return
		// null, so callers must check the result.
		if (!TextUtils.isEmpty(contentType)) {
			for (GroupEventType event : values()) {
				if (event.getMessageType().equals(contentType)) {
					return event;
				}
			}
		}

		return null;
	}
}
