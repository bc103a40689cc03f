/*
 * Cursor adapter that shows each restriction log row as its meta data text and its timestamp,
 * formatted as day-month-year hours:minutes. newView inflates log_item and caches its two text
 * views in a ViewHolder on the view's tag. bindView reads that holder back to fill the views from
 * the current row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RestrictionLogAdapter extends BaseCursorAdapter
{
    public RestrictionLogAdapter(Context context, Cursor cursor)
    {
        super(context, cursor, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.dataView.setText(cursor.getString(cursor.getColumnIndex("restriction_meta_data")));
        // The timestamp is read as epoch milliseconds and formatted in the device's default time
        // zone with a 24-hour clock.
        long ts = cursor.getLong(cursor.getColumnIndex("restriction_timestamp"));
        Date date = new Date(ts);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        holder.timeView.setText(format.format(date));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.log_item, null);
        holder.dataView = (TextView) view.findViewById(R.id.log_data);
        holder.timeView = (TextView) view.findViewById(R.id.log_time);
        view.setTag(holder);
        return view;
    }

    static class ViewHolder
    {
        private TextView dataView;
        private TextView timeView;

        private ViewHolder()
        {
        }
    }
}
