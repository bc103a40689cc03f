/*
 * Shows an array of resolved activity entries as list rows, each with the entry's label and its
 * icon drawn to the left of the text. The adapter keeps the array it is given rather than a copy.
 * Row views come from one layout and are inflated only when there is no recycled view to reuse.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pop.messenger.R;

public class AppListAdapter extends BaseAdapter {
	private ResolveInfo[] apps;
	private LayoutInflater inflater;
	private PackageManager packageManager;

	public AppListAdapter(ResolveInfo[] apps, Context context) {
		this.apps = apps;
		inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return apps.length;
	}

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	public ResolveInfo getApp(int position) {
		return apps[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so ids shift whenever the array order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_text_view_with_image, parent, false);
		} else {
			view = convertView;
		}

		bindAppView(view, apps[position]);

		return view;
	}

	private void bindAppView(View view, ResolveInfo app) {
		TextView text = (TextView)view.findViewById(R.id.application_name);
		text.setText(app.loadLabel(packageManager).toString());
		Drawable icon = app.activityInfo.loadIcon(packageManager);
		// The icon is set at its intrinsic size in the left slot, and the other three slots are
		// cleared.
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

}
