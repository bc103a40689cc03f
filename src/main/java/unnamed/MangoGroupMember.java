/*
 * Wraps group member data and adds an internal database id for the member's contact row. cast
 * builds a new instance from another member's fields, and that new instance starts with id 0; the
 * JSON argument is not read.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * Custom implementation of GroupMember adding extra information like row id.
 */
public class MangoGroupMember extends GroupMember {

	private int mangoContactDbId; //internal DB id

	public MangoGroupMember() {
	}

	public MangoGroupMember(State state, String email, String firstName, String lastName, long lastActive, List<TypedIdentifier> addressList, String profilePicUrl) {
		super(state, email, firstName, lastName, lastActive, addressList, profilePicUrl);
	}

	private MangoGroupMember(GroupMember member) {
		this(member.getState(), member.getGroupId(), member.getFirstName(), member.getLastName(), member.getLastActiveTimestamp(), member.getAddressList(), member.getProfilePicUrl());
	}

	public int resolvePrimaryAddress() {
		return mangoContactDbId;
	}

	public void setMangoContactDbId(int mangoContactDbId) {
		this.mangoContactDbId = mangoContactDbId;
	}

	@Override
	public <T extends GroupMember> T cast(GroupMember member, JSONObject data) {
		return (T) new MangoGroupMember(member);
	}

	@Override
	public String toString() {
		return "MangoGroupMember{" + "mangoContactDBId=" + mangoContactDbId + "}";
	}

	/**
	 * Only -1 counts as absent; the field starts at 0, so a member reports true until
	 * setMangoContactDbId(-1) is called.
	 */
	public boolean isMangoContact() {
		return mangoContactDbId != -1;
	}
}
