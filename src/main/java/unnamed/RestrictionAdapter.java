/*
 * Cursor adapter that shows each row's restriction_name and count columns in an inflated item
 * layout. The two text views are cached in a holder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RestrictionAdapter extends BaseCursorAdapter {
	static class ViewHolder {
		private TextView nameView, countView;

		private ViewHolder() {
		}
	}
	
	public RestrictionAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Relies on newView having set the holder as the tag; recycled views reuse it instead of
		// looking their children up again.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("restriction_name")));
		// The count is shown in parentheses, so a count of 4 appears as "(4)".
		holder.countView.setText("(" + cursor.getInt(cursor.getColumnIndex("count")) + ")");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		// With a null parent, the layout params of the item layout's root are not applied on
		// inflation.
		View view = layoutInflater.inflate(R.layout.restriction_item_layout, null);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.countView = (TextView) view.findViewById(R.id.count);
		
		view.setTag(holder);
		
		return view;
	}
}
