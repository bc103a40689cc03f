/*
 * Shows group members as contact item views, ordered by their joined first and last names,
 * ignoring case. ONNET members get the full binding with picture, marked and contact flags, plus
 * an add button that calls back this adapter. Members in every other state get a simple
 * name-and-address binding. Tapping add builds a contact from the member at that row and starts a
 * task that adds it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.views.MangoContactItemView;

import java.util.Comparator;
import java.util.List;

public class ContactListAdapter extends MemberAdapter implements MangoContactItemView.OnAddClickListener {

    public ContactListAdapter(List<GroupMember> members, Context context) {
        super(members, context);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (null == itemView) {
			// A view is built in code only when there is none to recycle.
			itemView = new MangoContactItemView(context, true);
		}
		// The cast requires every member in the list to be a MangoGroupMember.
		bindContactItem((MangoContactItemView) itemView, (MangoGroupMember)getMember(position), position);

		return itemView;
	}

	private void bindContactItem(MangoContactItemView itemView, MangoGroupMember member, int position) {
        String name = UIHelper.NameUtil.joinNames(member.getFirstName(), member.getLastName());
        String pingerAddress = member.getUsername();
		// Members in states other than ONNET are bound like OFFNET members.
		switch (member.getState()) {

		case ONNET:
			itemView.bindContact(name, pingerAddress, member.getProfilePicUrl(), 
					member.isMarked(), member.isMangoContact(), member.getPrimaryAddress(), false);
			// The row index is kept so onAddClicked can find the same member in the list.
			itemView.setAddClickListener(this, position);
			break;

        case OFFNET:
            itemView.bindContactSimple(name, member.getPrimaryAddress(), false, null);
            break;

        default:
            itemView.bindContactSimple(name, member.getPrimaryAddress(), false, null);
            break;
		}
	}

    @Override
    public void onAddClicked(MangoContactItemView view, int position) {
        MangoContact contact = ContactRepository.contactFrom(((MangoGroupMember)members.get(position)));
		new AddContactsTask(contact.isMangoContact()).execute(contact);
    }

	@Override
	protected Comparator<GroupMember> createComparator() {
		return new NameComparator();
	}

	static class NameComparator implements Comparator<GroupMember> {

		private NameComparator() {
		}

		@Override
		public int compare(GroupMember lhs, GroupMember rhs) {
			return compareByName(lhs, rhs);
		}
		

		public int compareByName(GroupMember lhs, GroupMember rhs) {
			String lhsName = UIHelper.NameUtil.joinNames(lhs.getFirstName(), lhs.getLastName());
			String rhsName = UIHelper.NameUtil.joinNames(rhs.getFirstName(), rhs.getLastName());
			// Names that are equal apart from case compare as 0.
			return lhsName.compareToIgnoreCase(rhsName);
		}
	}
}
