/*
 * List adapter for group members that sorts the list in place on construction and on setMembers,
 * then binds each row through a view holder. Sorting puts on-net marked members first, then on-net
 * unmarked ones, then everyone else. Each row shows the full name, the initials, a photo from the
 * small cache when the member has a primary address, and a status line and click blocker chosen
 * from the member's state and mark.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    protected List<? extends GroupMember> members;
    protected Context context;
    protected ColorStateList textColorSelector;
    private int accentColor;
    private int grayInputColor;

    public MemberAdapter(List<GroupMember> members, Context context) {
        Checks.require(DebugFlags.enabled && members != null, "members should never be null");
        this.members = members;
        // Collections.sort reorders the caller's list itself and is stable, so members with equal
        // scores keep their incoming order.
        Collections.sort(this.members, createComparator());
        this.context = context;
        accentColor = context.getResources().getColor(R.color.pinger);
        grayInputColor = context.getResources().getColor(R.color.gray_user_input_field);
        textColorSelector = context.getResources().getColorStateList(R.color.selector_text_gray_input_to_white);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public GroupMember getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setMembers re-sorts the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view;
        // New rows get a holder stored as the view's tag; recycled rows reuse it instead of
        // looking up child views again.
        if(convertView == null) {
            view = View.inflate(context, R.layout.gd_list_item_view, null);

            viewHolder = new ViewHolder();
            viewHolder.addressText = (TextView) view.findViewById(R.id.tv_contact_address);
            viewHolder.pictureView = (ImageView) view.findViewById(R.id.iv_contact_picture);
            viewHolder.statusText = (TextView) view.findViewById(R.id.tv_group_member_status);
            viewHolder.detailText = (TextView) view.findViewById(R.id.iv_contact_text);
            viewHolder.clickBlocker = view.findViewById(R.id.click_blocker);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        GroupMember member = getMember(position);

        bindHolder(viewHolder, member);

        return view;
    }

    protected Comparator<GroupMember> createComparator() {
        return new MemberComparator();
    }

    protected void bindHolder(ViewHolder holder, GroupMember member) {
        holder.addressText.setText(member.getFirstName() + " " +  member.getLastName());
        // Clearing the tag and bitmap first keeps a recycled row from showing the previous
        // member's photo when this member has no address or its load is still pending.
        holder.pictureView.setTag(null);
        holder.pictureView.setImageBitmap(null);
        // Reset on every bind so a recycled row does not keep a visible blocker from an earlier
        // marked member.
        holder.clickBlocker.setVisibility(View.GONE);

        if(member.hasPrimaryAddress()) {
            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(
                    ContactPhotoLoader.getDatabaseInstance(),
                    member.getPrimaryAddress(),
                    holder.pictureView,
                    0);
        }

        // On-net and invited members use the selector text color; any other state is grayed and
        // labeled invited.
        if(member.getState() == GroupMember.State.ONNET || member.getState() == GroupMember.State.INVITED) {
            holder.addressText.setTextColor(textColorSelector);
            // A marked member gets an empty status and a visible blocker with no click listener
            // over the row.
            if(member.isMarked()) {
                holder.statusText.setText("");

                holder.clickBlocker.setVisibility(View.VISIBLE);
                holder.clickBlocker.setOnClickListener(null);
            } else {
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.selector_group_details_status_purple));
                holder.statusText.setText(R.string.add_to_contacts);

                holder.clickBlocker.setVisibility(View.GONE);
            }
        } else {
            holder.addressText.setTextColor(grayInputColor);
            holder.statusText.setTextColor(grayInputColor);
            holder.statusText.setText(R.string.invited);
        }

        // Initials are taken from the same "first last" string shown in the name text.
        holder.detailText.setText(UIHelper.NameUtil.getInitials(member.getFirstName() + " " +  member.getLastName()));
    }

    static class ViewHolder {
        private TextView addressText;
        private ImageView pictureView;
        private TextView statusText;
        private TextView detailText;
        private View clickBlocker;
    }

    /**
     * Sorts the new list in place before notifying, so rows rebind in sorted order.
     */
    public void setMembers(List<? extends GroupMember> members) {
        Checks.require(DebugFlags.enabled && members != null, "members should never be null");
        this.members = members;
        Collections.sort(this.members, createComparator());

        notifyDataSetChanged();
    }

    static class MemberComparator implements Comparator {

        private MemberComparator() {}

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMembers((GroupMember) lhs, (GroupMember) rhs);
        }

        /**
         * Scores are 0 for anything not on-net, 1 for on-net unmarked and 2 for on-net marked; rhs
         * minus lhs sorts higher scores first. For example, a marked on-net lhs against an invited
         * rhs gives 0 - 2 = -2, so lhs comes first.
         */
        public int compareMembers(GroupMember lhs, GroupMember rhs) {
            int lhsScore = lhs.getState() != GroupMember.State.ONNET ? 0 : !lhs.isMarked() ? 1 : 2;
            int rhsScore = rhs.getState() != GroupMember.State.ONNET ? 0 : !rhs.isMarked() ? 1 : 2;

            return rhsScore - lhsScore;
        }
    }
}
