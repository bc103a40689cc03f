/*
 * Cursor-backed list adapter for picking contacts and groups. Each row's cursor is classified by
 * its column count into a group row (type 1) or a contact row (type 0); newView builds the
 * matching view and bindView fills it. Selections live in two maps keyed by id, one for groups and
 * one for contacts. toggleSelection adds or removes entries subject to canSelectMore, and the
 * getters copy the map values out as arrays or a list. Subclasses swap the contact view, the
 * binding and the selection rule through the protected hooks.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.ContactItemView;
import com.galvidex.coreui.view.GroupItemView;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactSelectionAdapter extends BaseCursorAdapter {

    /**
     * Keyed by the id given to toggleSelection; bindView looks rows up by the same id to set their
     * checked state.
     */
    protected Map<String, NamedParcelable> selectedContacts = new HashMap<>();
    protected Map<String, NamedParcelable> selectedGroups = new HashMap<>();
    /**
     * Read through getMaxSelections by canSelectMore; in this class it limits only the group
     * count.
     */
    protected int maxSelections;

    public ContactSelectionAdapter(Context context, Cursor cursor, int maxSelections) {
        super(context, cursor, false);

        this.maxSelections = maxSelections;
    }

    @Override
    public int getViewTypeCount() {
        // the different types are for the group and the contact view
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeForCursor(getCursorAt(position));
    }

    @Override
    public Object getItem(int position) {
        return getCursorAt(position);
    }

    public Cursor getCursorAt(int position) {
        return ((Cursor)super.getItem(position));
    }

    /**
     * Rows are told apart by column count alone: a cursor with as many columns as the thread
     * projection is a group row, one matching the qualified contact projection is a contact row.
     * Any other count runs the check with false and then returns 0.
     */
    protected int getViewTypeForCursor(Cursor cursor) {
        int columns = cursor.getColumnCount();

        if(columns == ConversationDatabase.ThreadColumns.COLUMNS.length) {
            return 1;
        } else if(columns == ContactDatabase.ContactQueryColumns.qualifiedColumns.length) {
            return 0;
        } else {
            Checks.require(false, "unknown type: " + DatabaseUtils.dumpCursorToString(cursor));
            return 0;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int type = getViewTypeForCursor(cursor);
        // Passed to the group row so the last entry can be drawn differently.
        final boolean isLast = cursor.isLast();
        final int subscriberType = cursor.getInt(5);
        // A subscriber type of 2 or 3 marks a group entry; it decides which selection map the
        // checked state is read from.
        final boolean isGroupItem = subscriberType == 2 || subscriberType == 3;

        switch(type) {
            case 1: {
                GroupItemView itemView = (GroupItemView) view;

                final String rawName = cursor.getString(5);
                final String membersRaw = cursor.getString(24);
                final String groupId = cursor.getString(2);

                List<GroupMember> members = GroupMember.parseList(membersRaw);
                int membersCount = members.size();
                // A group without a stored name is shown by its members' names joined together.
                final String groupName = TextUtils.isEmpty(rawName) ?
                        IoUtils.GroupNames.join(members) :
                        rawName;
                itemView.bindGroup(groupName, membersCount, groupId, isLast);
                // The overlay shows as soon as anything is selected, in either map.
                itemView.setClickCaptureOverlayVisible(hasSelections());
                break;
            }
            case 0: {
                ContactItemView itemView = asContactItemView(view);

                final String firstname = cursor.getString(1);
                final String lastname = cursor.getString(2);
                final String fullName = UIHelper.NameUtil.joinNames(firstname, lastname);
                final String address = cursor.getString(4);
                final String groupId = cursor.getString(6);
                final String profilePictureURL = cursor.getString(7);
                final String displayName = cursor.getString(6);
                // True for cursor positions 1, 3, 5 and so on, passed on as hasOddPosition.
                final boolean isOdd = cursor.getPosition() % 2 != 0;
                final boolean isChecked = isGroupItem ?
                        selectedGroups.containsKey(groupId) :
                        selectedContacts.containsKey(groupId);
                bindContactItem(
                        itemView,
                        isGroupItem,
                        fullName,
                        address,
                        groupId,
                        profilePictureURL,
                        displayName,
                        isChecked,
                        isOdd,
                        cursor);
                break;
            }
            default: {
                Checks.require(false, "unsupported type: " + type);
                break;
            }

        }
    }

    /**
     * Hook for subclasses that need more than the plain bind; the base version forwards everything
     * except the cursor.
     */
    protected void bindContactItem(
            ContactItemView view,
            boolean isGroups,
            String displayName,
            String phoneNumber,
            String conversationId,
            String profileUrl,
            String picturePath,
            boolean activated,
            boolean hasOddPosition,
            Cursor cursor) {

        view.bindContact(isGroups, displayName, phoneNumber, conversationId, profileUrl, picturePath, activated, hasOddPosition);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        final int type = getViewTypeForCursor(cursor);
        switch(type) {
            case 1: {
                view = new GroupItemView(context);
                break;
            }
            case 0: {
                view = createContactView(context);
                break;
            }
            default: {
                Checks.require(false, "unsupported type: " + type);
                return null;
            }
        }

        return view;
    }

    protected ContactItemView asContactItemView(View view) {
        return (ContactItemView) view;
    }

    protected View createContactView(Context context) {
        return new ContactItemView(context);
    }

    /**
     * Returns true when the maps changed. A known id is always removed, since the key check comes
     * first; a new id is added only if canSelectMore allows it, and otherwise nothing changes and
     * false is returned.
     */
    public boolean toggleSelection(String id, String address, boolean isGroup, long threadId, String profilePictureUrl) {
        boolean selectionHandled;
        Map<String, NamedParcelable> itemsToTargetList = (isGroup) ? selectedGroups : selectedContacts;
        if (itemsToTargetList.containsKey(id)) {
            itemsToTargetList.remove(id);
            selectionHandled = true;
        } else {
            if (canSelectMore(isGroup)) {
                // The entry records the current time when it is selected.
                NamedParcelable obj = new NamedParcelable(address, id, System.currentTimeMillis(), threadId, true, profilePictureUrl);
                itemsToTargetList.put(id, obj);
                selectionHandled = true;
            } else {
                selectionHandled = false;
            }
        }
        return selectionHandled;
    }

    public int getMaxSelections() {
        return maxSelections;
    }

    /**
     * Contacts are never limited here; groups are capped by getMaxSelections. For example, with a
     * cap of 3 and 3 groups selected, another group is refused while contacts can still be added.
     */
    protected boolean canSelectMore(boolean isGroups) {
        return !isGroups || (isGroups && selectedGroups.size() < getMaxSelections());
    }

    /**
     * Sum of both maps, which the group-create subclass compares against its cap.
     */
    public int getSelectionCount() {
        return selectedContacts.size() + selectedGroups.size();
    }

    public NamedParcelable[] getSelectedGroups() {
        NamedParcelable[] selections = new NamedParcelable[selectedGroups.size()];
        Collection<NamedParcelable> values = selectedGroups.values();
        // toArray fills the pre-sized array; the order follows the HashMap's iteration, not the
        // order of selection.
        return values.toArray(selections);
    }

    public NamedParcelable[] getSelectedContacts() {
        NamedParcelable[] selections = new NamedParcelable[selectedContacts.size()];
        Collection<NamedParcelable> values = selectedContacts.values();
        return values.toArray(selections);
    }

    /**
     * Groups come first, then contacts, each in map iteration order.
     */
    public List<NamedParcelable> getAllSelected() {
        Collection<NamedParcelable> values = selectedGroups.values();
        List<NamedParcelable> result = new LinkedList<>(values);
        values = selectedContacts.values();
        result.addAll(values);
        return result;
    }

    public void clearSelections() {
        selectedContacts.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(String uniqueId, boolean isGroup) {
        Map<String, NamedParcelable> itemsToTargetList = (isGroup) ? selectedGroups : selectedContacts;
        return itemsToTargetList.containsKey(uniqueId);
    }

    public boolean hasSelections() {
        return (selectedContacts.size() > 0) || (selectedGroups.size() > 0);
    }

    /**
     * Nothing is notified; the new cap applies from the next canSelectMore call.
     */
    public void setMaxSelections(int max) {
        this.maxSelections = max;
    }
}
