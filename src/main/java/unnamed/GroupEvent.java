/*
 * Holds a group event type and a group id, set once in the constructor after two
 * Preconditions.check calls and only read afterwards.
 */
package unnamed;

import android.text.TextUtils;

public class GroupEvent {
	private GroupEventType eventType;
	private String groupId;

	public GroupEvent(GroupEventType eventType, String groupId) {
		Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(groupId), "groupId is empty");
		Preconditions.check(DebugFlags.enabled && eventType != null, "group event type should be valid");
		this.eventType = eventType;
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public GroupEventType getEventType() {
		return eventType;
	}
}
