/*
 * Array adapter for a text-tone list that mixes category headers with selectable tone files and
 * shows one row as checked. getItemViewType maps item type 0 to row type 1, a tone file row, and
 * any other type to row type 0, a header row, which isEnabled then disables. getView inflates the
 * layout for that row type, caches its checked text view in a holder and checks the row at
 * selectedPosition.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class TextToneAdapter extends ArrayAdapter<RingtoneItem> {
    private LayoutInflater inflater;
    private int selectedPosition;

    public TextToneAdapter(Context context, List<RingtoneItem> alertsList, int selectedPosition) {
        super(context, R.layout.texttone_list_item_file, alertsList);
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
    }

    /**
     * No notify here; the new checked row shows once the list redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int rowType = getItemViewType(position);

        if(convertView == null) {
            holder = new ViewHolder();
            if(rowType == 0) {
                convertView = inflater.inflate(R.layout.texttone_list_item_category, null);
            } else if(rowType == 1) {
                convertView = inflater.inflate(R.layout.texttone_list_item_file, null);
            } else {
                Checks.require(DebugFlags.enabled, "Invalid view type");
            }

            // The typeface is set once when the row is created, so recycled rows keep it.
            holder.nameView = (CheckedTextView)convertView.findViewById(android.R.id.text1);
            holder.nameView.setTypeface(FontManager.getInstance().getRegularTypeface());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        RingtoneItem ringtoneItem = getItem(position);
        holder.nameView.setText(ringtoneItem.getName());

        // Both branches are needed because recycled rows may still be checked from an earlier
        // position.
        if(selectedPosition == position) {
            holder.nameView.setChecked(true);
        } else {
            holder.nameView.setChecked(false);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class ViewHolder {
        CheckedTextView nameView;
    }
}
