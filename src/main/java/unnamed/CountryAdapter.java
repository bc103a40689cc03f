package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

/**
 * {@link unnamed.CountryAdapter} is a specialized {@link unnamed.CountryListAdapter}
 * that shows the country name, optionally followed by its English name and phone code.
 */
public class CountryAdapter extends CountryListAdapter {

    /**
     * Basic constructor with {@link android.content.Context}.
     * @param context	The current {@link android.content.Context}.
     */
    public CountryAdapter(final Context context) {
        super(context, R.layout.mango_country_item_layout);
    }

    @Override
    protected void setRowBackground(final View view, final int position) {
        // Every row gets the same selector, whatever its position.
        view.setBackgroundResource(R.drawable.settings_item_selector_normal);
    }

    @Override
    protected void bindText(final TextView view, final int position) {
        final CityRecord country = getItem(position);

        Assertions.check(DebugFlags.enabled && country != null, "Country object is null in bindView()");

        Assertions.check(DebugFlags.enabled &&
                !TextUtils.isEmpty(country.getPhoneCode()) &&
                !TextUtils.isEmpty(country.getEnglishName()) &&
                !TextUtils.isEmpty(country.getName()) &&
                !TextUtils.isEmpty(country.getPhoneCode()), "Country object has invalid data");

        final String text = country.toString();

        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(text), "Setting empty or null text in bindView()");
        // With the setting on, a country shown as "Name" with English name "English" and phone
        // code "12" becomes "Name - English (12)"; otherwise only toString() is shown.
        view.setText(MangoSettings.CountryPickerSettings.getShowCountryCodeAndNameInEnglish() ? text + " - " + country.getEnglishName() + " (" + country.getPhoneCode() + ")" : text);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // With attachToRoot false the parent supplies layout params, while the list attaches the
        // row itself.
        return inflater.inflate(R.layout.mango_country_item_layout, parent, false);
    }

}
