/*
 * Selection adapter for group creation: it builds group-create contact rows and caps contacts and
 * groups together rather than groups alone.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.galvidex.coreui.view.ContactGroupCreateItemView;
import com.galvidex.coreui.view.ContactItemView;

public class ContactGroupCreateAdapter extends ContactSelectionAdapter {

    public ContactGroupCreateAdapter(Context context, Cursor cursor, int maxSelections) {
        super(context, cursor, maxSelections);

        // Overwrites the cap the superclass stored from the constructor argument, so selection
        // starts limited to 29 until setMaxSelections is called.
        this.maxSelections = 29;
    }

    @Override
    protected ContactItemView asContactItemView(View view) {
        return (ContactGroupCreateItemView) view;
    }

    @Override
    protected View createContactView(Context context) {
        return new ContactGroupCreateItemView(context);
    }

    @Override
    protected boolean canSelectMore(boolean isGroups) {
        // Counts both maps together: with 20 contacts and 9 groups chosen, 29 < 29 is false and
        // further additions are refused.
        return getSelectionCount() < getMaxSelections();
    }

    @Override
    public int getMaxSelections() {
        return maxSelections;
    }
}
