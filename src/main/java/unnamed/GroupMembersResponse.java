/*
 * Holds a group image and its member list, both set by the setters; the getters return the stored
 * references, or null when nothing was set.
 */
package unnamed;

import java.util.List;

public class GroupMembersResponse
    extends LongValue
{
    private PreviewImageMedia group;
    private List<MediaObject> members;

    public void setGroup( PreviewImageMedia group )
    {
        this.group = group;
    }

    public void setMembers( List<MediaObject> members )
    {
        this.members = members;
    }

    public PreviewImageMedia getGroup()
    {
        return this.group;
    }

    public List<MediaObject> getMembers()
    {
        return this.members;
    }
}
