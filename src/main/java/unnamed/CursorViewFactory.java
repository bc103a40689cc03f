package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface between the cursor and its associated items.
 * Used by {@link android.widget.CursorAdapter}s to instantiate the views.
 */
public interface CursorViewFactory {

    /**
     * Get the total number of supported view types, as defined in the
     * respective factory.
     *
     * @return	Int representing how many view types our list will have.
     */
    public int getViewTypeCount();

    /**
     * Returns the view type for the item at the specified position.
     *
     * @param cursor	Pointer that points to the current {@link android.view.View}.
     * @return	The view type ID of the specified item.
     */
    public int getItemViewType(Cursor cursor);

    /**
     * Inflates a view.
     *
     * @param context	The {@link android.content.Context} object. Used for inflating the view.
     * @param cursor	Pointer that points to the current view.
     * @param root		The root {@link android.view.ViewGroup} the view will be attached to.
     * @param resendListener	Handles resend actions.
     * @param itemClickListener	Handles click actions.
     * @param itemLongClickListener	Handles long-click actions.
     * @return	The inflated {@link android.view.View}.
     */
    public View newView(Context context, Cursor cursor,
                        ViewGroup root, ResendListener resendListener,
                        MessageClickListener itemClickListener, MessageLongClickListener itemLongClickListener);

    /**
     * Populates a view with data. Does not need to return anything because the view
     * object is populated internally. This method can be used to set some preliminary information. For
     * setting information about a message's state in the server use
     * <code>setValues(Cursor)</code> in {@link com.galvidex.mango.views.AbstractConversationItem}.
     *
     * @param view		The {@link android.view.View} that will be displayed.
     * @param cursor	Pointer that points to the current view.
     */
    public void bindView(View view, Cursor cursor);
}
