/*
 * Array adapter over the country list from the country manager singleton, rendering each row as
 * the country's text followed by its dialing code. Rows alternate backgrounds by position, and the
 * row at selectedPosition gets its text view selected. findPosition maps a country code to a row
 * index so callers can set that selection.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CountryListAdapter extends ArrayAdapter<CityRecord> {

    protected LayoutInflater inflater;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition is called;
     * changing it does not notify.
     */
    private int selectedPosition;

    public CountryListAdapter(Context context) {
        super(context, R.layout.country_item_layout, CountryManager.getInstance().getCountries());
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CountryListAdapter(Context context, int layoutRes) {
        super(context, layoutRes, CountryManager.getInstance().getCountries());
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Linear scan that returns the first row whose code matches ignoring case, so "us" matches
     * "US"; -1 if nothing matches.
     */
    public int findPosition(String countryCode) {
        int position = -1;
        int count = getCount();

        Assertions.check(DebugFlags.enabled && count > 0, "County count == 0; This should never happen");

        for(int i = 0; i < count; i++) {
            if(getItem(i).getCountryCode().equalsIgnoreCase(countryCode)) {
                position = i;
                break;
            }
        }

        Checks.verify(DebugFlags.enabled && position >= 0, "Country code not found!; This should never happen");

        return position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCountryView(position, convertView, parent);
    }

    /**
     * Reuses convertView when given; otherwise inflates a new row.
     */
    private View getCountryView(int position, View convertView, ViewGroup parent) {
        View view;

        if(convertView == null) {
            view = createView(parent);
        } else {
            view = convertView;
        }
        setRowBackground(view, position);

        TextView textView = (TextView) view.findViewById(R.id.tv_country_name);
        // Both branches are needed because rows are recycled and may still carry the previous
        // row's selected state.
        if (position == selectedPosition) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }

        bindText(textView, position);

        return view;
    }

    protected void setRowBackground(View view, int position) {
        // Needed for the zebra like effect
        if(position % 2 != 0) {
            view.setBackgroundResource(R.drawable.settings_item_selector_transparent);
        } else {
            view.setBackgroundResource(R.drawable.settings_item_selector_normal);
        }
    }

    protected View createView(ViewGroup parent) {
        return inflater.inflate(R.layout.country_item_layout, parent, false);
    }

    /**
     * Text is rebuilt on every bind from the item at this position.
     */
    protected void bindText(TextView textView, int position) {
        CityRecord country = getItem(position);

        Assertions.check(DebugFlags.enabled && country != null, "Country object is null in bindView()");
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(country.getPhoneCode()) && !TextUtils.isEmpty(country.getEnglishName())
                && !TextUtils.isEmpty(country.getName()) && !TextUtils.isEmpty(country.getPhoneCode()), "Country object has invalid data");

        // Row text is the country's toString, one space, then the dialing code with a leading "+".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(country.toString());
        builder.append(" ");
        builder.append(IoUtils.AvatarLoader.getPhoneCode(country.getPhoneCode()));

        Checks.verify(DebugFlags.enabled && !TextUtils.isEmpty(builder), "Setting empty or null text in bindView()");

        textView.setText(builder);
    }
}
