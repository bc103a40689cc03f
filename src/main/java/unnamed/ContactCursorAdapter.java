/*
 * Binds rows of a merged contact cursor into unified addressing contact item views and reports
 * contacts the user chooses to add. Each bind also passes the combined keys of the two maps set
 * through setData. Only rows whose cursor type is 2 or 3 get an add listener, keyed by cursor row.
 * onAddClick moves back to that row, reads the contact from it and passes it to the contact click
 * listener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.UnifiedAddressingContactItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCursorAdapter extends BaseCursorAdapter implements UnifiedAddressingContactItemView.ContactAddListener {

    protected Map<String, ContactRecord> primaryMap = new HashMap<String, ContactRecord>();
    protected Map<String, ContactRecord> secondaryMap = new HashMap<String, ContactRecord>();

    private OnContactClickListener clickListener;

    public ContactCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);

    }

    /**
     * The maps are replaced without a refresh, so rows show the new keys only when they are bound
     * again.
     */
    public void setData(Map<String, ContactRecord> primaryMap, Map<String, ContactRecord> secondaryMap) {
        this.primaryMap = primaryMap;
        this.secondaryMap = secondaryMap;
    }

    @Override
    public Object getItem(int position) {
        return getContactCursor(position);
    }

    public MergedContactCursor getContactCursor(int position) {
        // The cast holds only while the adapter's cursor is a MergedContactCursor.
        return (MergedContactCursor) super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UnifiedAddressingContactItemView itemView = (UnifiedAddressingContactItemView) view;

        MergedContactCursor mergedCursor = (MergedContactCursor) cursor;
        int cursorType = mergedCursor.getCursorType();
        switch (cursorType) {
            case 2:
            case 3:
                // The cursor row is stored so onAddClick can move back to the same row.
                itemView.setListener(this, cursor.getPosition());
                break;

            default:
                break;
        }

        itemView.bind(mergedCursor, getAllKeys());
    }

    /**
     * A new list is built on every bind, with primary keys first; a key present in both maps
     * appears twice.
     */
    public List<String> getAllKeys() {
        List<String> keys = new ArrayList<String>();
        keys.addAll(primaryMap.keySet());
        keys.addAll(secondaryMap.keySet());

        return keys;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new UnifiedAddressingContactItemView(context);
    }

    public void setOnContactClickListener(OnContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAddClick(UnifiedAddressingContactItemView itemView, int position) {
        Cursor cursor = getCursor();
        // Binding other rows moves the shared cursor, so it must be put back on the tapped row
        // before reading from it.
        cursor.moveToPosition(position);

        MergedContactCursor mergedCursor = (MergedContactCursor) cursor;
        int cursorType = mergedCursor.getCursorType();
        switch (cursorType) {
            case 2:
            case 3:
                MangoContact contact = ContactRepository.readContact(cursor);
                // Without a listener, the contact is read and then dropped.
                if (clickListener != null) {
                    clickListener.onContactSelected(contact);
                }
                break;

            default:
                break;
        }
    }

    public interface OnContactClickListener {
        void onContactSelected(MangoContact contact);
    }
}
