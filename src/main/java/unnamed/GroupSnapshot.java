/*
 * Immutable record that stores a group id and five related objects as public final fields.
 */
package unnamed;

final class GroupSnapshot {

    public final long groupId;

    public final GroupMember.State membership;

    public final LimitSettings settings;

    public final ContactPhoneInfo contactRecord;

    public final ConnectionFlags status;

    public final ExecutorFactory profile;

    // the last two values are not kept
    public GroupSnapshot(
        long groupId,
        GroupMember.State membership,
        LimitSettings settings,
        ContactPhoneInfo contactRecord,
        ConnectionFlags status,
        ExecutorFactory profile,
        int createTime,
        int attempts
    ) {
        this.groupId = groupId;
        this.membership = membership;
        this.settings = settings;
        this.contactRecord = contactRecord;
        this.status = status;
        this.profile = profile;
    }
}
